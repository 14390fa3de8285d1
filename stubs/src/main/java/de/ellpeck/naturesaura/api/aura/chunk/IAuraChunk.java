// Stand-in for Nature's Aura's IAuraChunk: only the members this mod calls. Each chunk keeps aura
// spots (position -> amount above or below the default level); a level's aura at a place is the
// default plus every spot within the radius.
package de.ellpeck.naturesaura.api.aura.chunk;

import de.ellpeck.naturesaura.api.aura.type.IAuraType;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public interface IAuraChunk {

    int DEFAULT_AURA = 1_000_000;

    IAuraType getType();

    /** Takes aura from the spot at pos; aimForZero never takes the spot below zero. */
    int drainAura(BlockPos pos, int amount, boolean aimForZero, boolean simulate);

    /** Adds aura to the spot at pos; aimForZero never lifts the spot above zero. */
    int storeAura(BlockPos pos, int amount, boolean aimForZero, boolean simulate);

    static IAuraChunk getAuraChunk(Level level, BlockPos pos) {
        return Spots.of(level, pos.getX() >> 4, pos.getZ() >> 4);
    }

    static int getAuraInArea(Level level, BlockPos pos, int radius) {
        long total = DEFAULT_AURA;
        for (Map.Entry<BlockPos, Integer> spot : Spots.near(level, pos, radius).entrySet()) {
            total += spot.getValue();
        }
        return (int) Math.max(Integer.MIN_VALUE, Math.min(Integer.MAX_VALUE, total));
    }

    /** The spot with the most aura above zero, or defaultSpot when there is none. */
    static BlockPos getHighestSpot(Level level, BlockPos pos, int radius, BlockPos defaultSpot) {
        BlockPos best = defaultSpot;
        int amount = 0;
        for (Map.Entry<BlockPos, Integer> spot : Spots.near(level, pos, radius).entrySet()) {
            if (spot.getValue() > amount) {
                best = spot.getKey();
                amount = spot.getValue();
            }
        }
        return best;
    }

    /** The spot with the least aura below zero, or defaultSpot when there is none. */
    static BlockPos getLowestSpot(Level level, BlockPos pos, int radius, BlockPos defaultSpot) {
        BlockPos best = defaultSpot;
        int amount = 0;
        for (Map.Entry<BlockPos, Integer> spot : Spots.near(level, pos, radius).entrySet()) {
            if (spot.getValue() < amount) {
                best = spot.getKey();
                amount = spot.getValue();
            }
        }
        return best;
    }

    final class Spots implements IAuraChunk {
        /**
         * Aura spots here live only in this in-memory map, weakly keyed by level, and are never
         * written out; Nature's Aura saves each chunk's aura spots with the chunk, so they outlast
         * a reload.
         */
        private static final Map<Level, Map<Long, Spots>> LEVELS = new WeakHashMap<>();
        private final Level level;
        private final Map<BlockPos, Integer> spots = new HashMap<>();

        private Spots(Level level) {
            this.level = level;
        }

        static synchronized Spots of(Level level, int chunkX, int chunkZ) {
            return LEVELS.computeIfAbsent(level, key -> new HashMap<>())
                    .computeIfAbsent(((long) chunkX << 32) ^ (chunkZ & 0xFFFFFFFFL), key -> new Spots(level));
        }

        static synchronized Map<BlockPos, Integer> near(Level level, BlockPos pos, int radius) {
            Map<BlockPos, Integer> found = new HashMap<>();
            for (Spots chunk : LEVELS.getOrDefault(level, Map.of()).values()) {
                chunk.spots.forEach((spot, amount) -> {
                    long dx = spot.getX() - pos.getX(), dy = spot.getY() - pos.getY(), dz = spot.getZ() - pos.getZ();
                    if (dx * dx + dy * dy + dz * dz <= (long) radius * radius) {
                        found.put(spot, amount);
                    }
                });
            }
            return found;
        }

        @Override
        public IAuraType getType() {
            return IAuraType.forLevel(level);
        }

        @Override
        public synchronized int drainAura(BlockPos pos, int amount, boolean aimForZero, boolean simulate) {
            int current = spots.getOrDefault(pos, 0);
            int drained = Math.max(0, aimForZero ? Math.min(amount, Math.max(0, current)) : amount);
            if (!simulate) {
                set(pos, current - drained);
            }
            return drained;
        }

        @Override
        public synchronized int storeAura(BlockPos pos, int amount, boolean aimForZero, boolean simulate) {
            int current = spots.getOrDefault(pos, 0);
            int stored = Math.max(0, aimForZero ? Math.min(amount, Math.max(0, -current)) : amount);
            if (!simulate) {
                set(pos, current + stored);
            }
            return stored;
        }

        private void set(BlockPos pos, int amount) {
            if (amount == 0) {
                spots.remove(pos);
            } else {
                spots.put(pos.immutable(), amount);
            }
        }
    }
}
