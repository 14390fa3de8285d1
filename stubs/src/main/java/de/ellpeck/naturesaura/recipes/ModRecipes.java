// Stand-in for Nature's Aura's ModRecipes: only the members this mod calls.
package de.ellpeck.naturesaura.recipes;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.RecipeType;

public final class ModRecipes {
    /**
     * RecipeType.simple only builds the type and nothing here registers it, while Nature's Aura
     * registers its recipe types in the game's registry.
     */
    public static final RecipeType<AltarRecipe> ALTAR_TYPE =
            RecipeType.simple(ResourceLocation.fromNamespaceAndPath("naturesaura", "altar"));
    public static final RecipeType<OfferingRecipe> OFFERING_TYPE =
            RecipeType.simple(ResourceLocation.fromNamespaceAndPath("naturesaura", "offering"));
    public static final RecipeType<TreeRitualRecipe> TREE_RITUAL_TYPE =
            RecipeType.simple(ResourceLocation.fromNamespaceAndPath("naturesaura", "tree_ritual"));
    public static final RecipeType<AnimalSpawnerRecipe> ANIMAL_SPAWNER_TYPE =
            RecipeType.simple(ResourceLocation.fromNamespaceAndPath("naturesaura", "animal_spawner"));

    private ModRecipes() {
    }
}
