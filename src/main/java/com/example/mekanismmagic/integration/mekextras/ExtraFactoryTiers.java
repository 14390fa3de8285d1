package com.example.mekanismmagic.integration.mekextras;

import com.jerry.mekextras.common.block.attribute.ExtraAttributeTier;
import com.jerry.mekextras.common.tier.ExtraFactoryTier;

import mekanism.common.tile.base.TileEntityMekanism;

/** The tier of the Extras factories that build on a base factory of this mod. */
final class ExtraFactoryTiers {
    private ExtraFactoryTiers() {
    }

    /** The extra tier the machine's block type carries; absolute when it carries none. */
    static ExtraFactoryTier of(TileEntityMekanism tile) {
        ExtraAttributeTier attribute = tile.getMachineType() == null ? null : tile.getMachineType().get(ExtraAttributeTier.class);
        return attribute == null ? ExtraFactoryTier.ABSOLUTE : attribute.tier();
    }
}
