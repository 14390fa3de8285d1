// Stand-in for Minecraft's SmithingRecipeInput: only the members this mod calls.
package net.minecraft.world.item.crafting;

public class SmithingRecipeInput {
}
