// Stand-in for Minecraft's LevelChunk: a loaded chunk of a level.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

public class LevelChunk {
    /**
     * Keeps neither argument, unlike Minecraft's LevelChunk.
     */
    public LevelChunk(Level level, ChunkPos pos) {
    }
}
