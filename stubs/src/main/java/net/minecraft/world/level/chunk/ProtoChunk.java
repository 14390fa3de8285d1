// Stand-in for Minecraft's ProtoChunk: only the members this mod calls.
package net.minecraft.world.level.chunk;

public class ProtoChunk {
}
