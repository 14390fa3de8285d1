// Stand-in for Minecraft's BlockEntityType: only the members this mod calls.
package net.minecraft.world.level.block.entity;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class BlockEntityType<T extends BlockEntity> {
    private final BlockEntitySupplier<? extends T> factory;
    private final Set<Block> validBlocks;
    /**
     * Minecraft's type holds no ticker; there the block supplies one through
     * EntityBlock.getTicker.
     */
    private final BlockEntityTicker<T> serverTicker;

    public BlockEntityType(BlockEntitySupplier<? extends T> factory, Set<Block> validBlocks, BlockEntityTicker<T> serverTicker) {
        this.factory = factory;
        this.validBlocks = validBlocks;
        this.serverTicker = serverTicker;
    }

    public T create(BlockPos pos, BlockState state) {
        return factory.create(pos, state);
    }

    public boolean isValid(BlockState state) {
        return validBlocks.contains(state.getBlock());
    }

    /** The server ticker the type was built with, or null. */
    public BlockEntityTicker<T> serverTicker() {
        return serverTicker;
    }

    @FunctionalInterface
    public interface BlockEntitySupplier<T extends BlockEntity> {
        T create(BlockPos pos, BlockState state);
    }
}
