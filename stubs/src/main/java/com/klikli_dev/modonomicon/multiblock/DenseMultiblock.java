// Stand-in for Modonomicon's DenseMultiblock: only the members this mod calls. A multiblock given
// as layers of rows of characters, each character naming a matcher.
package com.klikli_dev.modonomicon.multiblock;

import com.klikli_dev.modonomicon.api.multiblock.Multiblock;
import com.klikli_dev.modonomicon.api.multiblock.StateMatcher;
import com.mojang.datafixers.util.Pair;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Rotation;

public class DenseMultiblock implements Multiblock {
    private final String[][] pattern;
    private final Map<Character, StateMatcher> targets;

    /** pattern[layer][row] is one row of x positions; the first layer is the top one. */
    public DenseMultiblock(String[][] pattern, Map<Character, StateMatcher> targets) {
        this.pattern = pattern;
        this.targets = Map.copyOf(targets);
    }

    /**
     * This stub ignores level, rotation, forView and disableOffset and returns the anchor
     * unchanged, unlike Modonomicon, which rotates each position and, unless disableOffset is set,
     * shifts the anchor by the multiblock's offset.
     */
    @Override
    public Pair<BlockPos, Collection<SimulateResult>> simulate(Level level, BlockPos anchor, Rotation rotation, boolean forView,
            boolean disableOffset) {
        List<SimulateResult> results = new ArrayList<>();
        for (int layer = 0; layer < pattern.length; layer++) {
            for (int z = 0; z < pattern[layer].length; z++) {
                String row = pattern[layer][z];
                for (int x = 0; x < row.length(); x++) {
                    StateMatcher matcher = targets.get(row.charAt(x));
                    if (matcher == null) {
                        throw new IllegalArgumentException("No matcher for '" + row.charAt(x) + "'");
                    }
                    BlockPos position = anchor.offset(x, pattern.length - 1 - layer, z);
                    results.add(new Result(position, matcher));
                }
            }
        }
        return Pair.of(anchor, results);
    }

    private record Result(BlockPos getWorldPosition, StateMatcher getStateMatcher) implements SimulateResult {
    }
}
