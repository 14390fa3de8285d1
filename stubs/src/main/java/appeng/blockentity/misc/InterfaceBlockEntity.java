// Stand-in for AE2's ME interface block entity: its storage slots, which neighbours reach as the
// generic internal inventory.
package appeng.blockentity.misc;

import appeng.core.AppEngBootstrap;
import appeng.helpers.externalstorage.GenericStackInv;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class InterfaceBlockEntity extends BlockEntity {
    private final GenericStackInv storage = new GenericStackInv(this::setChanged, GenericStackInv.Mode.STORAGE, 9);

    public InterfaceBlockEntity(BlockPos pos, BlockState state) {
        super(AppEngBootstrap.INTERFACE_TYPE, pos, state);
    }

    public GenericStackInv getStorage() {
        return storage;
    }
}
