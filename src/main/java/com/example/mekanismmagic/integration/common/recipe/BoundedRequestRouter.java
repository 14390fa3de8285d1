/*
 * Assigns ports to keys so that each port serves at most one key and every key's request is
 * covered by the sum of what its ports take alone. plan builds a key-by-port capacity table from
 * the acceptor, runs a depth-first backtracking search over port ownership with memoised failures,
 * then turns ownership into per-port amounts.
 */
package com.example.mekanismmagic.integration.common.recipe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import mekanism.api.inventory.IInventorySlot;

/**
 * Spreads each request over the ports, each port taking what the acceptor allows. A port serves
 * one key only. The ports are searched for an assignment that meets every request, so whether a
 * plan is found does not depend on the order of the requests. Empty when none meets every request
 * in full.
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
        List<Integer> keys = List.copyOf(requests.keySet());
        long[] needs = keys.stream().mapToLong(requests::get).toArray();
        // What each port takes of each key alone, at most the key's request.
        long[][] takes = new long[keys.size()][ports.size()];
        for (int key = 0; key < keys.size(); key++) {
            for (int port = 0; port < ports.size(); port++) {
                // The acceptor is asked once per pair with nothing planned. Negative answers
                // become 0 and larger ones are capped at the need: with need 10, answers 4, 15 and
                // -2 give 4, 10 and 0.
                takes[key][port] = Math.min(needs[key], Math.max(0L, acceptor.accept(ports.get(port), keys.get(key), 0L, needs[key])));
            }
        }
        int[] owners = new int[ports.size()];
        Arrays.fill(owners, -1);
        // With no requests nothing is searched and an empty plan is returned.
        if (!keys.isEmpty() && !assign(0, 0, needs[0], needs, takes, owners, new HashSet<>())) {
            return Optional.empty();
        }
        long[] left = needs.clone();
        List<Allocation> allocations = new ArrayList<>();
        for (int port = 0; port < ports.size(); port++) {
            int key = owners[port];
            if (key >= 0) {
                // Ports are walked in index order, so a key's last port may get less than it could
                // take. Need 10 covered by two ports taking 6 each gives 6, then 4.
                long amount = Math.min(left[key], takes[key][port]);
                left[key] -= amount;
                allocations.add(new Allocation(ports.get(port), keys.get(key), amount));
            }
        }
        return Optional.of(allocations);
    }

    /**
     * Gives key free ports from index from on until its need is met, then goes on to the next key;
     * backtracks when a later key cannot be met. Free-port sets a key already failed from are
     * remembered.
     */
    private static boolean assign(int key, int from, long need, long[] needs, long[][] takes, int[] owners, Set<State> failed) {
        // Once the need is met, the last key ends the search with success; any other key hands on
        // to the next key, which starts again from port 0.
        if (need <= 0L) {
            if (key + 1 == needs.length) {
                return true;
            }
            BitSet used = new BitSet();
            for (int port = 0; port < owners.length; port++) {
                used.set(port, owners[port] >= 0);
            }
            // Memo key: the next key plus which ports are taken. Later keys only care which ports
            // are free, so one failure rules out every path that reaches the same set.
            State state = new State(key + 1, used);
            if (failed.contains(state)) {
                return false;
            }
            boolean met = assign(key + 1, 0, needs[key + 1], needs, takes, owners, failed);
            if (!met) {
                failed.add(state);
            }
            return met;
        }
        long reachable = 0L;
        for (int port = from; port < owners.length; port++) {
            reachable += owners[port] < 0 ? takes[key][port] : 0L;
        }
        // Prunes when the free ports from here on could not cover the need even all together.
        if (reachable < need) {
            return false;
        }
        for (int port = from; port < owners.length; port++) {
            if (owners[port] >= 0 || takes[key][port] <= 0L) {
                continue;
            }
            owners[port] = key;
            if (assign(key, port + 1, need - takes[key][port], needs, takes, owners, failed)) {
                return true;
            }
            // Releases the claim before the next port is tried, so owners is correct again after
            // backtracking.
            owners[port] = -1;
        }
        return false;
    }

    private record State(int key, BitSet used) {
    }
}
