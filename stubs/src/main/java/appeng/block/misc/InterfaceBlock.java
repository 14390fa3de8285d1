// Stand-in for AE2's ME interface block: only what the example host places.
package appeng.block.misc;

import appeng.blockentity.misc.InterfaceBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class InterfaceBlock extends Block implements EntityBlock {
    public InterfaceBlock() {
        // Default properties in this stub; AE2's interface block uses its metal block properties.
        super(BlockBehaviour.Properties.of());
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new InterfaceBlockEntity(pos, state);
    }
}
