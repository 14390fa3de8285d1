// Stand-in for Minecraft's RegionStorageInfo: only the members this mod calls.
package net.minecraft.world.level.chunk.storage;

/**
 * Holds no fields, unlike Minecraft's.
 */
public class RegionStorageInfo {
}
