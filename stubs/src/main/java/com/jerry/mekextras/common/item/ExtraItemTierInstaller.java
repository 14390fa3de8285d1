// Stand-in for Mekanism Extras's tier installer: Mekanism's installer along the extra tiers.
package com.jerry.mekextras.common.item;

import com.jerry.mekextras.common.block.attribute.ExtraAttributeUpgradeable;

import mekanism.common.content.blocktype.Machine;
import mekanism.common.item.ItemTierInstaller;

import net.minecraft.world.level.block.Block;

public class ExtraItemTierInstaller extends ItemTierInstaller {
    @Override
    protected Block nextTier(Machine<?> type) {
        ExtraAttributeUpgradeable upgradeable = type.get(ExtraAttributeUpgradeable.class);
        return upgradeable == null ? null : upgradeable.upgradeBlock().get().get();
    }
}
