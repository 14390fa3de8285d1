/*
 * Makes the imbuement factory run one lane per process of the Mekanism Extras tier found on its
 * block, and sizes its screen by that tier.
 */
package com.example.mekanismmagic.integration.mekextras;

import com.example.mekanismmagic.integration.arsnouveau.ImbuementFactoryBlockEntity;
import com.jerry.mekextras.common.tier.ExtraFactoryTier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The Mekanism Extras tiers of the imbuement factory (absolute to infinite): the base imbuement
 * factory's work (Source per side mode, the catalyst library, identifier selection) on one lane per
 * process of the extra tier.
 */
public final class ExtraImbuementFactoryBlockEntity extends ImbuementFactoryBlockEntity {
    // Set while the super constructor runs (presetVariables), so no initializer.
    public ExtraFactoryTier tier;

    public ExtraImbuementFactoryBlockEntity(Holder<Block> block, BlockPos pos, BlockState state) {
        super(block, pos, state);
    }

    @Override
    protected void presetVariables() {
        // Assigned before super.presetVariables(), so any code reached from there that reads tier
        // does not find it null.
        tier = ExtraFactoryTiers.of(this);
        super.presetVariables();
    }

    @Override
    protected int processCount() {
        return tier.processes;
    }

    @Override
    public int imageWidth() {
        // The screen width comes from the nature altar factory layout, looked up by tier ordinal.
        return ExtraNatureAltarFactoryLayout.imageWidth(tier.ordinal());
    }
}
