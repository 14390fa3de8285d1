// Stand-in for AE2's GridHelper: only the members this mod calls.
package appeng.api.networking;

import appeng.me.GridNode;
import appeng.me.ManagedGridNode;

import java.util.function.Consumer;

import net.minecraft.world.level.block.entity.BlockEntity;

public final class GridHelper {
    private GridHelper() {
    }

    public static <T> IManagedGridNode createManagedNode(T owner, IGridNodeListener<? super T> listener) {
        return new ManagedGridNode<>(owner, listener);
    }

    /** Joins two created nodes, merging their grids. */
    public static void createGridConnection(IGridNode a, IGridNode b) {
        ((GridNode) a).connect((GridNode) b);
    }

    /**
     * Runs the callback on the block entity's first tick. The stand-in has no tick queue of its
     * own, so it runs the callback right away when the block entity is in a level.
     */
    public static <T extends BlockEntity> void onFirstTick(T blockEntity, Consumer<? super T> callback) {
        // Outside a level the callback is dropped and never retried, unlike AE2, which queues it
        // for the first tick.
        if (blockEntity.getLevel() != null && !blockEntity.isRemoved()) {
            callback.accept(blockEntity);
        }
    }
}
