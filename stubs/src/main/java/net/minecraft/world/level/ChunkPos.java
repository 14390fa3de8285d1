// Stand-in for Minecraft's ChunkPos: only the members this mod calls.
package net.minecraft.world.level;

public class ChunkPos {
    /**
     * Ignores x and z, unlike Minecraft's ChunkPos, which keeps them.
     */
    public ChunkPos(int x, int z) {
    }
}
