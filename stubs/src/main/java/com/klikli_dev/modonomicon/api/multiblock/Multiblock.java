// Stand-in for Modonomicon's Multiblock: only the members this mod calls.
package com.klikli_dev.modonomicon.api.multiblock;

import com.mojang.datafixers.util.Pair;

import java.util.Collection;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Rotation;

public interface Multiblock {
    /**
     * Places the multiblock's matchers at the anchor without touching the level: the anchor used
     * and one result per position.
     */
    Pair<BlockPos, Collection<SimulateResult>> simulate(Level level, BlockPos anchor, Rotation rotation, boolean forView,
            boolean disableOffset);

    interface SimulateResult {
        BlockPos getWorldPosition();

        StateMatcher getStateMatcher();
    }
}
