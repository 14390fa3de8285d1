/*
 * A magic machine tile with no item slots of its own; only the energy slot, which the base class
 * adds when the machine type has an energy config, can appear.
 */
package com.example.mekanismmagic.blockentity;

import mekanism.api.IContentsListener;
import mekanism.common.capabilities.holder.slot.InventorySlotHelper;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The Occultism dimension miner (machine id dimension_miner). It brings its own AE2 node, which the
 * AE2 integration attaches while Occultism is loaded, so the fallback resource node leaves it out.
 */
public final class NativeDimensionMinerBlockEntity extends NativeMagicMachineBlockEntity {
    public NativeDimensionMinerBlockEntity(Holder<Block> block, BlockPos pos, BlockState state) {
        super(block, pos, state);
    }

    /**
     * Registers nothing, so inputSlot stays null and the base onUpdateServer returns early on
     * every tick as having no input.
     */
    @Override
    protected void createMachineSlots(InventorySlotHelper slotHelper, IContentsListener listener) {
    }

    /** What it mines goes straight into the network of its own node. */
    @Override
    public boolean mekanismMagicSupportsDirectNetworkOutput() {
        return true;
    }
}
