// Stand-in for Forbidden & Arcanus's ModDataComponents: the item components this mod reads, saved as NBT.
package com.stal111.forbidden_arcanus.core.init;

import com.stal111.forbidden_arcanus.common.block.entity.forge.essence.EssenceType;
import com.stal111.forbidden_arcanus.common.essence.EssenceStorage;
import com.stal111.forbidden_arcanus.common.essence.EssenceValue;
import com.stal111.forbidden_arcanus.common.item.component.StoredEntity;
import com.stal111.forbidden_arcanus.common.item.modifier.ItemModifier;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.component.CustomData;

public final class ModDataComponents {
    public static final DataComponentType<EssenceValue> ESSENCE_VALUE = new DataComponentType<>(
            "forbidden_arcanus:essence_value", ModDataComponents::writeValue, tag -> readValue((CompoundTag) tag));
    public static final DataComponentType<EssenceStorage> ESSENCE_STORAGE = new DataComponentType<>(
            "forbidden_arcanus:essence_storage", storage -> {
                CompoundTag tag = writeValue(storage.value());
                tag.putInt("limit", storage.limit());
                tag.putBoolean("show_in_tooltip", storage.showInTooltip());
                return tag;
            }, tag -> {
                CompoundTag compound = (CompoundTag) tag;
                return new EssenceStorage(readValue(compound), compound.getInt("limit"),
                        compound.getBoolean("show_in_tooltip"));
            });
    public static final DataComponentType<StoredEntity> STORED_ENTITY = new DataComponentType<>(
            "forbidden_arcanus:stored_entity", stored -> stored.data().copyTag(),
            tag -> new StoredEntity(CustomData.of((CompoundTag) tag)));
    public static final DataComponentType<Holder<ItemModifier>> ITEM_MODIFIER =
            DataComponentType.transientType("forbidden_arcanus:item_modifier");

    private ModDataComponents() {}

    private static CompoundTag writeValue(EssenceValue value) {
        CompoundTag tag = new CompoundTag();
        tag.putString("type", value.type().name());
        tag.putInt("amount", value.amount());
        return tag;
    }

    private static EssenceValue readValue(CompoundTag tag) {
        return EssenceValue.of(EssenceType.valueOf(tag.getString("type")), tag.getInt("amount"));
    }
}
