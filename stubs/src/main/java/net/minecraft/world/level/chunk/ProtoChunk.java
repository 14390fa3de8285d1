// Stand-in for Minecraft's ProtoChunk: only the members this mod calls.
package net.minecraft.world.level.chunk;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.ChunkPos;

/** A chunk read from its save: here its position and the saved block entity tags. */
public class ProtoChunk {
    private final List<CompoundTag> blockEntityNbts = new ArrayList<>();

    /**
     * Drops the position, which Minecraft's ProtoChunk keeps.
     */
    public ProtoChunk(ChunkPos pos) {
    }

    public void setBlockEntityNbt(CompoundTag tag) {
        blockEntityNbts.add(tag);
    }

    public List<CompoundTag> getBlockEntityNbts() {
        return blockEntityNbts;
    }
}
