// Stand-in for Mekanism's AttachedItems: only the members this mod calls.
package mekanism.common.attachments.containers.item;

import java.util.List;

import net.minecraft.world.item.ItemStack;

/** The item stacks a machine's item form carries, one per slot. */
public record AttachedItems(List<ItemStack> containers) {
}
