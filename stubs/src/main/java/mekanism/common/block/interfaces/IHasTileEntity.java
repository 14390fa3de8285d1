// Stand-in for Mekanism's IHasTileEntity: a block that names its tile type (and, here, its machine type).
package mekanism.common.block.interfaces;

import mekanism.common.content.blocktype.Machine;
import mekanism.common.registration.impl.TileEntityTypeRegistryObject;

import net.minecraft.world.level.block.entity.BlockEntity;

public interface IHasTileEntity<TILE extends BlockEntity> {
    TileEntityTypeRegistryObject<? extends TILE> getTileType();

    /** The machine type with its attributes (energy, side config, upgrades), or null. */
    default Machine<?> getMachineType() {
        return null;
    }
}
