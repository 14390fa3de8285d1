/*
 * Keeps a process-wide list of endpoint checks that other code adds through register.
 * isExternalEndpoint asks them in registration order and returns true as soon as one accepts the
 * neighbour at pos and side. It returns false when none accepts or none is registered.
 */
package com.example.mekanismmagic.integration.common.network;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;

/** Tells magic pipes which neighbours count as external endpoints (for example an ME interface). */
public final class MagicSourceExternalEndpointHooks {
    /**
     * Being copy-on-write, the list lets register run while a check loop iterates: the loop reads
     * a snapshot and never throws ConcurrentModificationException.
     */
    private static final List<Endpoint> ENDPOINTS = new CopyOnWriteArrayList<>();

    private MagicSourceExternalEndpointHooks() {
    }

    @FunctionalInterface
    public interface Endpoint {
        boolean isEndpoint(Level level, BlockPos pos, Direction side);
    }

    public static void register(Endpoint endpoint) {
        ENDPOINTS.add(endpoint);
    }

    public static boolean isExternalEndpoint(Level level, BlockPos pos, Direction side) {
        for (Endpoint endpoint : ENDPOINTS) {
            if (endpoint.isEndpoint(level, pos, side)) {
                return true;
            }
        }
        return false;
    }
}
