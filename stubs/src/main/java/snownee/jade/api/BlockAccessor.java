// Stand-in for Jade's BlockAccessor: only the members this mod calls.
package snownee.jade.api;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

/** What the player looks at: the block entity, who looks, and the data the server sent for it. */
public class BlockAccessor {
    private final Level level;
    private final Player player;
    private final BlockEntity blockEntity;
    private final CompoundTag serverData;

    /**
     * A class built directly here; in Jade, BlockAccessor is an interface whose instances Jade
     * itself creates.
     */
    public BlockAccessor(Level level, Player player, BlockEntity blockEntity, CompoundTag serverData) {
        this.level = level;
        this.player = player;
        this.blockEntity = blockEntity;
        this.serverData = serverData;
    }

    public Level getLevel() {
        return level;
    }

    public Player getPlayer() {
        return player;
    }

    public BlockEntity getBlockEntity() {
        return blockEntity;
    }

    public CompoundTag getServerData() {
        return serverData;
    }
}
