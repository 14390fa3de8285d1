// Stand-in for Minecraft's Enchantment: only the members this mod calls.
package net.minecraft.world.item.enchantment;

import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.world.item.ItemStack;

/** An enchantment and the items it can go on. */
public class Enchantment {
    /** The enchantments on a stack with their levels; not saved in this stand-in. */
    public static final DataComponentType<Map<Holder<Enchantment>, Integer>> ENCHANTMENTS =
            DataComponentType.transientType("minecraft:enchantments");

    private final Predicate<ItemStack> supportedItems;

    public Enchantment(Predicate<ItemStack> supportedItems) {
        this.supportedItems = supportedItems;
    }

    public boolean canEnchant(ItemStack stack) {
        return supportedItems.test(stack);
    }
}
