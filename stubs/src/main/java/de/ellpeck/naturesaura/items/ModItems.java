// Stand-in for Nature's Aura's ModItems: only the members this mod calls.
package de.ellpeck.naturesaura.items;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public final class ModItems {
    public static final Item AURA_BOTTLE = register("aura_bottle", new ItemAuraBottle(new Item.Properties()));
    public static final Item BOTTLE_TWO_THE_REBOTTLING =
            register("bottle_two_the_rebottling", new Item(new Item.Properties()));

    private ModItems() {
    }

    /**
     * Items go straight into the item registry when the class is initialised, while Nature's Aura
     * registers its items in NeoForge's RegisterEvent.
     */
    private static Item register(String name, Item item) {
        return BuiltInRegistries.ITEM.register(ResourceLocation.fromNamespaceAndPath("naturesaura", name), item);
    }
}
