// Stand-in for Minecraft's RecipeType: only the members this mod calls.
package net.minecraft.world.item.crafting;

public interface RecipeType<T> {
}
