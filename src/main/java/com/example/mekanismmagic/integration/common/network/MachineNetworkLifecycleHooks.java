/*
 * Forwards a machine tile's load, revive, chunk-unload and removal events to every registered hook
 * in registration order. For the first three events MachineAeResourceHooks is called before the
 * registered hooks.
 */
package com.example.mekanismmagic.integration.common.network;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * Fans a machine's lifecycle events (load, revive, chunk unload, removal) out to the network
 * integrations that keep per-machine nodes.
 */
public final class MachineNetworkLifecycleHooks {
    private static final List<Hook> HOOKS = new CopyOnWriteArrayList<>();

    private MachineNetworkLifecycleHooks() {
    }

    /**
     * Every method defaults to doing nothing, so a hook overrides only the events it needs.
     */
    public interface Hook {
        default void onLoad(BlockEntity tile) {
        }

        default void onRevived(BlockEntity tile) {
        }

        default void onChunkUnloaded(BlockEntity tile) {
        }

        default void onRemoved(BlockEntity tile) {
        }
    }

    public static void register(Hook hook) {
        HOOKS.add(hook);
    }

    public static void onLoad(BlockEntity tile) {
        MachineAeResourceHooks.onLoad(tile);
        HOOKS.forEach(hook -> hook.onLoad(tile));
    }

    public static void onRevived(BlockEntity tile) {
        MachineAeResourceHooks.onRevived(tile);
        HOOKS.forEach(hook -> hook.onRevived(tile));
    }

    public static void onChunkUnloaded(BlockEntity tile) {
        MachineAeResourceHooks.onChunkUnloaded(tile);
        HOOKS.forEach(hook -> hook.onChunkUnloaded(tile));
    }

    /**
     * Removal is the one event not passed to MachineAeResourceHooks.
     */
    public static void onRemoved(BlockEntity tile) {
        HOOKS.forEach(hook -> hook.onRemoved(tile));
    }
}
