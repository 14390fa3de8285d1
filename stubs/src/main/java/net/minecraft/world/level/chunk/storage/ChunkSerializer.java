// Stand-in for Minecraft's ChunkSerializer: only the members this mod calls.
package net.minecraft.world.level.chunk.storage;

public class ChunkSerializer {
}
