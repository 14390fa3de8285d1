/*
 * Makes the spirit factory run one lane per process of the Mekanism Extras tier found on its
 * block.
 */
package com.example.mekanismmagic.integration.mekextras;

import com.example.mekanismmagic.blockentity.NativeSpiritFactoryBlockEntity;
import com.jerry.mekextras.common.tier.ExtraFactoryTier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The Mekanism Extras tiers of the spirit factory (absolute to infinite): the same spirit work as
 * the base spirit factory, on one lane per process of the extra tier.
 */
public final class ExtraSpiritFactoryBlockEntity extends NativeSpiritFactoryBlockEntity {
    // Set while the super constructor runs (presetVariables), so no initializer.
    public ExtraFactoryTier tier;

    public ExtraSpiritFactoryBlockEntity(Holder<Block> block, BlockPos pos, BlockState state) {
        super(block, pos, state);
    }

    @Override
    protected void presetVariables() {
        // Looked up before the super call, so processCount() already has a tier if anything during
        // that call reaches it.
        tier = ExtraFactoryTiers.of(this);
        super.presetVariables();
    }

    @Override
    protected int processCount() {
        // The lane count, which ExtraSpiritFactoryLayout also uses to size the screen.
        return tier.processes;
    }
}
