// Stand-in for Minecraft's ServerChunkCache: the stand-in level keeps every chunk loaded.
package net.minecraft.server.level;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;

public class ServerChunkCache {
    private final ServerLevel level;

    ServerChunkCache(ServerLevel level) {
        this.level = level;
    }

    /** The chunk if it is loaded (always, here); never loads one. */
    public LevelChunk getChunkNow(int chunkX, int chunkZ) {
        // Never null and a new object on each call, unlike Minecraft.
        return new LevelChunk(level, new ChunkPos(chunkX, chunkZ));
    }
}
