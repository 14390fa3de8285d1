// Stand-in for Mekanism's BlockSecurityUtils: only the members this mod calls.
package mekanism.common.lib.security;

import mekanism.api.security.SecurityMode;
import mekanism.common.tile.base.TileEntityMekanism;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** Whether a player may use a block: anyone for a public machine, only the owner for a private one. */
public class BlockSecurityUtils {
    private static final BlockSecurityUtils INSTANCE = new BlockSecurityUtils();

    public static BlockSecurityUtils get() {
        return INSTANCE;
    }

    public boolean canAccess(Player player, Level level, BlockPos pos, BlockState state, BlockEntity tile) {
        // Every mode but PUBLIC admits only the owner here, while Mekanism's TRUSTED mode also
        // admits trusted players.
        return !(tile instanceof TileEntityMekanism machine) || machine.getSecurityMode() == SecurityMode.PUBLIC
                || machine.getOwnerUUID() == null || machine.getOwnerUUID().equals(player.getUUID());
    }
}
