/*
 * A block for the mod's Mekanism machines that holds its machine type and makes the matching block
 * entity. Mekanism reaches the tile type through IHasTileEntity, and newBlockEntity creates the
 * tile from that registered type. onRemove tells the tile when the block is really gone.
 */
package com.example.mekanismmagic.block;

import mekanism.common.block.interfaces.IHasTileEntity;
import mekanism.common.content.blocktype.Machine;
import mekanism.common.registration.impl.TileEntityTypeRegistryObject;
import mekanism.common.tile.base.TileEntityMekanism;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** The block of every magic machine: carries the machine type and makes its tile. */
public class NativeMachineBlock<TILE extends TileEntityMekanism> extends Block implements EntityBlock, IHasTileEntity<TILE> {
    private final Machine<TILE> type;

    public NativeMachineBlock(Machine<TILE> type, Properties properties) {
        super(properties);
        this.type = type;
    }

    @Override
    public TileEntityTypeRegistryObject<TILE> getTileType() {
        return type.getTileType();
    }

    @Override
    public Machine<TILE> getMachineType() {
        return type;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return getTileType().get().create(pos, state);
    }

    @Override
    public void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // Only a change to a different block counts, so a state change of the same block does not
        // call blockRemoved. The tile must still be present at this point, which is why this runs
        // before super.
        if (state.getBlock() != newState.getBlock() && level.getBlockEntity(pos) instanceof TileEntityMekanism tile) {
            tile.blockRemoved();
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
    }
}
