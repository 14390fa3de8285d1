// Stand-in for Minecraft's SmithingRecipe: the kind of the recipes of RecipeType.SMITHING.
package net.minecraft.world.item.crafting;

/**
 * Empty here, unlike Minecraft's SmithingRecipe, which tests template, base and addition stacks.
 */
public interface SmithingRecipe {
}
