// Stand-in for Mekanism's ItemTierInstaller: only what using one on a machine does.
package mekanism.common.item;

import mekanism.common.block.attribute.AttributeUpgradeable;
import mekanism.common.content.blocktype.Machine;
import mekanism.common.tile.base.TileEntityMekanism;
import mekanism.common.upgrade.IUpgradeData;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

/**
 * Raises the machine it is used on one tier: the machine's upgrade data is taken, the next tier's
 * block is placed in its stead and the new machine parses the data.
 */
public class ItemTierInstaller {
    /** Whether the machine at pos was upgraded; nothing changes when it has no next tier or no upgrade data. */
    public boolean useOn(Level level, BlockPos pos) {
        if (!(level.getBlockEntity(pos) instanceof TileEntityMekanism tile) || tile.getMachineType() == null) {
            return false;
        }
        // Any next tier is installed here, while Mekanism's installer item only fits machines of
        // its own starting tier and is used up.
        Block next = nextTier(tile.getMachineType());
        IUpgradeData data = next == null ? null : tile.getUpgradeData(level.registryAccess());
        if (data == null) {
            return false;
        }
        level.setBlockAndUpdate(pos, next.defaultBlockState());
        ((TileEntityMekanism) level.getBlockEntity(pos)).parseUpgradeData(level.registryAccess(), data);
        return true;
    }

    /** The block of the machine's next tier, or null when it has none. */
    protected Block nextTier(Machine<?> type) {
        AttributeUpgradeable upgradeable = type.get(AttributeUpgradeable.class);
        return upgradeable == null ? null : upgradeable.upgradeBlock().get().get();
    }
}
