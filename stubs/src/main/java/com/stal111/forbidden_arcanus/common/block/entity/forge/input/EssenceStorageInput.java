// Stand-in for Forbidden & Arcanus's EssenceStorageInput: vessels give part or all of their stored essence.
package com.stal111.forbidden_arcanus.common.block.entity.forge.input;

import com.stal111.forbidden_arcanus.common.block.entity.forge.essence.EssenceType;
import com.stal111.forbidden_arcanus.common.essence.EssenceStorage;
import com.stal111.forbidden_arcanus.common.essence.EssenceValue;
import com.stal111.forbidden_arcanus.core.init.ModDataComponents;

import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;

public final class EssenceStorageInput implements HephaestusForgeInput {
    @Override
    public boolean canInput(EssenceType type, ItemStack stack) {
        EssenceStorage storage = stack.get(ModDataComponents.ESSENCE_STORAGE);
        return storage != null && storage.value().type() == type && storage.value().amount() > 0;
    }

    @Override
    public EssenceValue getInputValue(ItemStack stack, RandomSource random) {
        return stack.get(ModDataComponents.ESSENCE_STORAGE).value();
    }

    @Override
    public ItemStack finishInput(ItemStack stack, int amount) {
        EssenceStorage storage = stack.get(ModDataComponents.ESSENCE_STORAGE);
        stack.set(ModDataComponents.ESSENCE_STORAGE, new EssenceStorage(EssenceValue.of(storage.value().type(),
                Math.max(0, storage.value().amount() - amount)), storage.limit(), storage.showInTooltip()));
        return stack;
    }
}
