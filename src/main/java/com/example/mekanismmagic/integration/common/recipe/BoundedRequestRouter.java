package com.example.mekanismmagic.integration.common.recipe;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import mekanism.api.inventory.IInventorySlot;

/**
 * Spreads each request over the ports in order, each port taking what the acceptor allows. A port
 * serves one key only. Empty when any request cannot be met in full.
 */
public final class BoundedRequestRouter {
    private BoundedRequestRouter() {
    }

    @FunctionalInterface
    public interface Acceptor {
        /** How much more the port takes of key beyond planned, when offered requested more. */
        long accept(IInventorySlot port, Integer key, long planned, long requested);
    }

    public record Allocation(IInventorySlot port, Integer key, long amount) {
    }

    public static Optional<List<Allocation>> plan(Map<Integer, Long> requests, List<IInventorySlot> ports, Acceptor acceptor) {
        Map<IInventorySlot, Integer> portKey = new IdentityHashMap<>();
        Map<IInventorySlot, Long> portPlanned = new IdentityHashMap<>();
        for (Map.Entry<Integer, Long> request : requests.entrySet()) {
            long remaining = request.getValue();
            for (IInventorySlot port : ports) {
                if (remaining <= 0) {
                    break;
                }
                Integer owner = portKey.get(port);
                if (owner != null && !owner.equals(request.getKey())) {
                    continue;
                }
                long planned = portPlanned.getOrDefault(port, 0L);
                long taken = Math.min(remaining, Math.max(0L, acceptor.accept(port, request.getKey(), planned, remaining)));
                if (taken > 0) {
                    portKey.put(port, request.getKey());
                    portPlanned.put(port, planned + taken);
                    remaining -= taken;
                }
            }
            if (remaining > 0) {
                return Optional.empty();
            }
        }
        List<Allocation> allocations = new ArrayList<>();
        for (IInventorySlot port : ports) {
            if (portKey.containsKey(port)) {
                allocations.add(new Allocation(port, portKey.get(port), portPlanned.get(port)));
            }
        }
        return Optional.of(allocations);
    }
}
