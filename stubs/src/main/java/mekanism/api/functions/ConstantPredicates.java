// Stand-in for Mekanism's ConstantPredicates: only the members this mod calls.
package mekanism.api.functions;

import java.util.function.Predicate;

import net.minecraft.world.item.ItemStack;

public class ConstantPredicates {
    public static final Predicate<ItemStack> ITEM_EMPTY = ItemStack::isEmpty;
}
