/*
 * An abstract base for ritual engine tiles that adds nothing beyond its type, so a tile can be
 * tested against it.
 */
package com.example.mekanismmagic.blockentity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The Occultism ritual engine (machine id ritual_engine). Its retained ritual slot is logical slot
 * 18 (RetainedSlotProfiles), and its screen docks the dictionary panel beside the retained-item
 * module, which is why the module's layout asks whether a tile is one. No machine in this tree
 * extends it yet.
 */
public abstract class NativeRitualEngineBlockEntity extends NativeMagicMachineBlockEntity {
    /**
     * Protected, so only subclasses create it; the block holder, position and state go straight to
     * the parent.
     */
    protected NativeRitualEngineBlockEntity(Holder<Block> block, BlockPos pos, BlockState state) {
        super(block, pos, state);
    }
}
