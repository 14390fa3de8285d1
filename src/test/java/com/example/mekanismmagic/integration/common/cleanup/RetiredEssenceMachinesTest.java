/*
 * Tests RetiredEssenceMachines.clearFromChunk on hand-built chunk NBT. chunk() makes one section
 * whose palette, block entity list and block tick list each hold one entry per given id. Retired
 * machine ids must turn into air in the palette and drop out of the entity and tick lists, while
 * other ids stay. The chunk is flagged with shouldSave only when something changed.
 */
package com.example.mekanismmagic.integration.common.cleanup;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;

import org.junit.jupiter.api.Test;

class RetiredEssenceMachinesTest {
    /**
     * Builds a compound with a single string key, used for palette, entity and tick entries alike.
     */
    private static CompoundTag entry(String key, String id) {
        CompoundTag tag = new CompoundTag();
        tag.putString(key, id);
        return tag;
    }

    private static CompoundTag chunk(String... ids) {
        ListTag palette = new ListTag();
        ListTag blockEntities = new ListTag();
        ListTag ticks = new ListTag();
        for (String id : ids) {
            // Each palette entry gets an empty Properties tag, so the test can check it is removed
            // when the entry becomes air.
            CompoundTag block = entry("Name", id);
            block.put("Properties", new CompoundTag());
            palette.add(block);
            blockEntities.add(entry("id", id));
            // Block ticks name their block under the key "i".
            ticks.add(entry("i", id));
        }
        CompoundTag states = new CompoundTag();
        states.put("palette", palette);
        CompoundTag section = new CompoundTag();
        section.put("block_states", states);
        ListTag sections = new ListTag();
        sections.add(section);
        CompoundTag chunk = new CompoundTag();
        chunk.put("sections", sections);
        chunk.put("block_entities", blockEntities);
        chunk.put("block_ticks", ticks);
        return chunk;
    }

    @Test
    void retiredMachinesBecomeAirAndLoseTheirEntitiesAndTicks() {
        // experience_bottler and soul_extractor_processor are retired here; offering_processor is
        // not, so the middle entry must survive.
        CompoundTag chunk = chunk("mekanism_magic:experience_bottler", "mekanism_magic:offering_processor",
                "mekanism_magic:soul_extractor_processor");
        assertTrue(RetiredEssenceMachines.clearFromChunk(chunk));
        ListTag palette = chunk.getList("sections", Tag.TAG_COMPOUND).getCompound(0).getCompound("block_states")
                .getList("palette", Tag.TAG_COMPOUND);
        // Palette entries keep their positions: indices 0 and 2 become air, and index 1 is
        // unchanged.
        assertEquals("minecraft:air", palette.getCompound(0).getString("Name"));
        assertFalse(palette.getCompound(0).contains("Properties"));
        assertEquals("mekanism_magic:offering_processor", palette.getCompound(1).getString("Name"));
        assertEquals("minecraft:air", palette.getCompound(2).getString("Name"));
        ListTag entities = chunk.getList("block_entities", Tag.TAG_COMPOUND);
        assertEquals(1, entities.size());
        assertEquals("mekanism_magic:offering_processor", entities.getCompound(0).getString("id"));
        // Of the three ticks, only the one for the kept machine remains.
        assertEquals(1, chunk.getList("block_ticks", Tag.TAG_COMPOUND).size());
        assertTrue(chunk.getBoolean("shouldSave"));
    }

    @Test
    void aChunkWithoutRetiredMachinesIsLeftAlone() {
        CompoundTag chunk = chunk("mekanism_magic:clibano_processor");
        // Returns false, and no shouldSave key is added when nothing was cleared.
        assertFalse(RetiredEssenceMachines.clearFromChunk(chunk));
        assertFalse(chunk.contains("shouldSave"));
    }
}
