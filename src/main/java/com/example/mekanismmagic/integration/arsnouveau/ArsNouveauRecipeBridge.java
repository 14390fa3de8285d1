/*
 * Static entry points through which the machines reach Ars Nouveau recipes. Apparatus matching is
 * handed to ArsApparatusMatcher, and imbuement recipes are read from the level's recipe manager
 * and wrapped as factory recipes.
 */
package com.example.mekanismmagic.integration.arsnouveau;

import com.example.mekanismmagic.integration.common.recipe.MachineRecipeResult;
import com.hollingsworth.arsnouveau.setup.registry.RecipeRegistry;

import java.util.List;
import java.util.Optional;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.items.ItemStackHandler;

/** The Ars Nouveau recipes as the mod's machines read them. */
public final class ArsNouveauRecipeBridge {
    private ArsNouveauRecipeBridge() {
    }

    /**
     * The one apparatus recipe the window of slots [start, start + count) holds exactly, with the
     * slots and counts it uses; empty when none or several match.
     */
    public static Optional<MachineRecipeResult> findApparatusRecipe(Level level, ItemStackHandler inventory,
            int start, int count) {
        return ArsApparatusMatcher.find(level, inventory, start, count);
    }

    /**
     * The stack recipes are matched against. Imbuement inputs carry no marker of their own, so the
     * view is the stack itself and keeps everything the recipe's ingredient tests.
     */
    public static ItemStack recipeInputView(ItemStack physical) {
        // Returns the same stack object, not a copy, so changing the view changes the caller's
        // stack; null becomes EMPTY.
        return physical == null ? ItemStack.EMPTY : physical;
    }

    /** Every loaded imbuement recipe as a factory recipe, in recipe manager order. */
    public static List<ImbuementFactoryRecipe> imbuementRecipes(Level level) {
        // A tile that has no level yet sees no recipes, so its slot checks refuse everything and
        // it finds no identifier.
        if (level == null) {
            return List.of();
        }
        // Each call builds new wrappers from the recipe manager and returns an unmodifiable list.
        return level.getRecipeManager().getAllRecipesFor(RecipeRegistry.IMBUEMENT_TYPE).stream()
                .map(holder -> new ImbuementFactoryRecipe(holder.id(), holder.value()))
                .toList();
    }
}
