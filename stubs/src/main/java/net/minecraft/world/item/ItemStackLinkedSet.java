// Stand-in for Minecraft's ItemStackLinkedSet: only the members this mod calls.
package net.minecraft.world.item;

import it.unimi.dsi.fastutil.objects.ObjectLinkedOpenCustomHashSet;

import java.util.Set;

public class ItemStackLinkedSet {
    /** An insertion-ordered set that compares stacks by item and components, ignoring the count. */
    public static Set<ItemStack> createTypeAndComponentsSet() {
        return new ObjectLinkedOpenCustomHashSet<>(new it.unimi.dsi.fastutil.Hash.Strategy<ItemStack>() {
            @Override
            public int hashCode(ItemStack stack) {
                return stack == null ? 0 : ItemStack.hashItemAndComponents(stack);
            }

            @Override
            public boolean equals(ItemStack a, ItemStack b) {
                return a == b || a != null && b != null && ItemStack.isSameItemSameComponents(a, b);
            }
        });
    }
}
