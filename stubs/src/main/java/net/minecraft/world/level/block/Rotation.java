// Stand-in for Minecraft's Rotation: only the members this mod calls.
package net.minecraft.world.level.block;

/**
 * Only NONE here; Minecraft also has the three quarter-turn rotations.
 */
public enum Rotation {
    NONE
}
