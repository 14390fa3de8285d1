// Stand-in for Minecraft's RecipeSerializer: only the members this mod calls.
package net.minecraft.world.item.crafting;

/** How a recipe kind is read from data packs (the stand-in reads none; the constants only name kinds). */
public interface RecipeSerializer<T> {
    RecipeSerializer<?> SHAPELESS_RECIPE = new RecipeSerializer<>() {
    };
}
