// Stand-in for Minecraft's ChunkSerializer: only the members this mod calls.
package net.minecraft.world.level.chunk.storage;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.ai.village.poi.PoiManager;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ProtoChunk;

public class ChunkSerializer {
    /** Builds a chunk from its saved tag; the stand-in keeps the saved block entities. */
    public static ProtoChunk read(ServerLevel level, PoiManager poiManager, RegionStorageInfo regionStorageInfo,
            ChunkPos pos, CompoundTag tag) {
        // Only block entities are read here; unlike Minecraft, sections, heightmaps and the other
        // arguments are ignored.
        ProtoChunk chunk = new ProtoChunk(pos);
        ListTag blockEntities = tag.getList("block_entities", Tag.TAG_COMPOUND);
        for (int index = 0; index < blockEntities.size(); index++) {
            chunk.setBlockEntityNbt(blockEntities.getCompound(index));
        }
        return chunk;
    }
}
