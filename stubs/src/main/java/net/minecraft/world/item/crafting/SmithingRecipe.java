// Stand-in for Minecraft's SmithingRecipe: only the members this mod calls.
package net.minecraft.world.item.crafting;

public class SmithingRecipe {
}
