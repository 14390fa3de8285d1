// Stand-in for Forbidden & Arcanus's UpgradeTierResult: the ritual raises the forge to a tier and makes no item.
package com.stal111.forbidden_arcanus.common.block.entity.forge.ritual.result;

import com.stal111.forbidden_arcanus.core.registry.FARegistries;

import net.minecraft.world.item.ItemStack;

public final class UpgradeTierResult extends RitualResult {
    private final int resultTier;

    public UpgradeTierResult(int resultTier) {
        this.resultTier = resultTier;
    }

    public int resultTier() {
        return resultTier;
    }

    @Override
    public Type getType() {
        return FARegistries.UPGRADE_TIER;
    }

    @Override
    public ItemStack getResultItem(ItemStack main) {
        return ItemStack.EMPTY;
    }
}
