/*
 * Keeps predicates that other code registers to claim block entities. A tile counts as externally
 * owned as soon as any registered predicate accepts it.
 */
package com.example.mekanismmagic.integration.common.network;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

import net.minecraft.world.level.block.entity.BlockEntity;

public final class MachineAeNodeOwnershipHooks {
    private static final List<Predicate<BlockEntity>> OWNERS = new CopyOnWriteArrayList<>();

    private MachineAeNodeOwnershipHooks() {
    }

    /**
     * Null predicates are ignored.
     */
    public static void register(Predicate<BlockEntity> owner) {
        if (owner != null) OWNERS.add(owner);
    }

    /**
     * Returns false when nothing is registered.
     */
    public static boolean externallyOwned(BlockEntity tile) {
        for (Predicate<BlockEntity> owner : OWNERS) {
            if (owner.test(tile)) return true;
        }
        return false;
    }
}
