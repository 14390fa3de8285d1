// Stand-in for Minecraft's SmithingRecipeInput: the three smithing table stacks.
package net.minecraft.world.item.crafting;

import net.minecraft.world.item.ItemStack;

/**
 * Unlike Minecraft's, this record is not a RecipeInput and has no slot lookup.
 */
public record SmithingRecipeInput(ItemStack template, ItemStack base, ItemStack addition) {
}
