// Stand-in for Minecraft's RecipeType: only the members this mod calls.
package net.minecraft.world.item.crafting;

import net.minecraft.resources.ResourceLocation;

public interface RecipeType<T> {
    /**
     * Minecraft registers this type in its registry, but the stub registers nothing.
     */
    RecipeType<SmithingRecipe> SMITHING = simple(ResourceLocation.withDefaultNamespace("smithing"));

    static <T> RecipeType<T> simple(ResourceLocation id) {
        return new RecipeType<>() {
            @Override
            public String toString() {
                return id.toString();
            }
        };
    }
}
