// Stand-in for Forbidden & Arcanus's ModItems: the items this mod names, registered when the class loads
// (the example host loads it as the mod's own registration would).
package com.stal111.forbidden_arcanus.core.init;

import com.stal111.forbidden_arcanus.common.block.entity.forge.essence.EssenceType;
import com.stal111.forbidden_arcanus.common.essence.EssenceStorage;
import com.stal111.forbidden_arcanus.common.essence.EssenceValue;
import com.stal111.forbidden_arcanus.common.item.BloodTestTubeItem;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class ModItems {
    public static final Supplier<Item> AUREAL_BOTTLE = register("aureal_bottle",
            ModDataComponents.ESSENCE_VALUE, EssenceValue.of(EssenceType.AUREAL, 40));
    public static final Supplier<Item> SOUL = register("soul",
            ModDataComponents.ESSENCE_VALUE, EssenceValue.of(EssenceType.SOULS, 1));
    public static final Supplier<Item> ENCHANTED_SOUL = register("enchanted_soul", null, null);
    public static final Supplier<Item> XPETRIFIED_ORB = register("xpetrified_orb",
            ModDataComponents.ESSENCE_VALUE, EssenceValue.of(EssenceType.EXPERIENCE, 30));
    public static final Supplier<Item> TEST_TUBE = register("test_tube", null, null);
    public static final Supplier<Item> BLOOD_TEST_TUBE = register("blood_test_tube",
            ModDataComponents.ESSENCE_STORAGE, BloodTestTubeItem.DEFAULT_DATA);
    public static final Supplier<Item> UTREM_JAR = register("utrem_jar", null, null);
    public static final Supplier<Item> ESSENCE_UTREM_JAR = register("essence_utrem_jar", null, null);
    public static final Supplier<Item> AUREAL_TANK = register("aureal_tank",
            ModDataComponents.ESSENCE_STORAGE, EssenceStorage.createEmpty(EssenceType.AUREAL, 1000));
    public static final Supplier<Item> QUANTUM_CATCHER = register("quantum_catcher", null, null);
    public static final Supplier<Item> BOSS_CATCHER = register("boss_catcher", null, null);
    public static final Map<String, Supplier<Item>> DYED_QUANTUM_CATCHERS = new LinkedHashMap<>();

    static {
        for (String color : List.of("white", "orange", "magenta", "light_blue", "yellow", "lime", "pink", "gray",
                "light_gray", "cyan", "purple", "blue", "brown", "green", "red", "black")) {
            DYED_QUANTUM_CATCHERS.put(color, register(color + "_quantum_catcher", null, null));
        }
    }

    private ModItems() {}

    /** Registers an item whose default stack carries the given component (none when the type is null). */
    private static <T> Supplier<Item> register(String name, DataComponentType<T> type, T value) {
        // Each item here is a plain Item with no behaviour, while the mod gives several of these
        // items their own classes. The component is set only in getDefaultInstance, so a stack
        // built with new ItemStack(item) carries none.
        Item item = new Item(new Item.Properties()) {
            @Override
            public ItemStack getDefaultInstance() {
                ItemStack stack = super.getDefaultInstance();
                if (type != null) {
                    stack.set(type, value);
                }
                return stack;
            }
        };
        BuiltInRegistries.ITEM.register(ResourceLocation.fromNamespaceAndPath("forbidden_arcanus", name), item);
        return () -> item;
    }
}
