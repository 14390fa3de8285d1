// Stand-in for Minecraft's DataComponents: only the members this mod calls.
package net.minecraft.core.component;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.component.CustomData;

public class DataComponents {
    public static final DataComponentType<CustomData> CUSTOM_DATA = customData("custom_data");
    public static final DataComponentType<CustomData> ENTITY_DATA = customData("entity_data");
    public static final DataComponentType<CustomData> BLOCK_ENTITY_DATA = customData("block_entity_data");
    /**
     * Unsaved here, though the game writes fireworks and potion contents with the stack.
     */
    public static final DataComponentType<net.minecraft.world.item.component.Fireworks> FIREWORKS =
            DataComponentType.transientType("minecraft:fireworks");
    public static final DataComponentType<net.minecraft.world.item.alchemy.PotionContents> POTION_CONTENTS =
            DataComponentType.transientType("minecraft:potion_contents");

    private static DataComponentType<CustomData> customData(String name) {
        return new DataComponentType<>("minecraft:" + name, CustomData::copyTag,
                tag -> CustomData.of(tag instanceof CompoundTag compound ? compound : new CompoundTag()));
    }
}
