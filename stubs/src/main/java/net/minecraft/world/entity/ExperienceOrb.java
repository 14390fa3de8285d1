// Stand-in for Minecraft's ExperienceOrb: award() spawns orbs into the level, kept in a list per level
// (the stand-in world has no other entity store).
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

public final class ExperienceOrb {
    private static final Map<ServerLevel, List<ExperienceOrb>> SPAWNED = new WeakHashMap<>();

    private final Vec3 position;
    private final int value;

    private ExperienceOrb(Vec3 position, int value) {
        this.position = position;
        this.value = value;
    }

    public static synchronized void award(ServerLevel level, Vec3 position, int amount) {
        if (amount > 0) {
            // One orb holds the whole amount; Minecraft splits the amount into several orbs of
            // standard sizes.
            SPAWNED.computeIfAbsent(level, ignored -> new ArrayList<>()).add(new ExperienceOrb(position, amount));
        }
    }

    /** The orbs spawned in the level so far. */
    public static synchronized List<ExperienceOrb> spawnedIn(ServerLevel level) {
        return List.copyOf(SPAWNED.getOrDefault(level, List.of()));
    }

    public Vec3 position() {
        return position;
    }

    public int getValue() {
        return value;
    }
}
