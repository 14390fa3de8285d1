// Stand-in for Modonomicon's StateMatcher: only the members this mod calls. What one position of a
// multiblock accepts and shows.
package com.klikli_dev.modonomicon.api.multiblock;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;

public interface StateMatcher {
    /** The matcher kind, e.g. modonomicon:block or modonomicon:tag. */
    ResourceLocation getType();

    /** The state shown at that tick (tag matchers cycle through their blocks). */
    BlockState getDisplayedState(long ticks);

    /** Tested with (level, position, state). */
    TriPredicate<Object, BlockPos, BlockState> getStatePredicate();

    boolean countsTowardsTotalBlocks();
}
