// Stand-in for Mekanism's TileEntityUpdateable: only the members this mod calls.
package mekanism.common.tile.base;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/** A block entity that sends a reduced update tag to clients. */
public abstract class TileEntityUpdateable extends BlockEntity {
    protected TileEntityUpdateable(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    public boolean isRemote() {
        return level != null && level.isClientSide();
    }


    /** The stand-in has no clients to send the update tag to. */
    public void sendUpdatePacket() {
    }

    public CompoundTag getReducedUpdateTag(HolderLookup.Provider registries) {
        return new CompoundTag();
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        return getReducedUpdateTag(registries);
    }

    @Override
    public void handleUpdateTag(CompoundTag tag, HolderLookup.Provider registries) {
    }
}
