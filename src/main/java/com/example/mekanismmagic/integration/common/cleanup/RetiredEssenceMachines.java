/*
 * Rewrites saved chunk NBT so that blocks with the listed ids become air in every section palette.
 * It also drops block entities and scheduled block ticks that carry those ids. When anything
 * changed, it sets the chunk's "shouldSave" flag and reports true.
 */
package com.example.mekanismmagic.integration.common.cleanup;

import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;

public final class RetiredEssenceMachines {
    /**
     * Ids are matched as exact strings against palette "Name", block entity "id" and tick "i"
     * values.
     */
    public static final Set<String> IDS = Set.of(
            "mekanism_magic:soul_extractor_processor",
            "mekanism_magic:simulated_blood_extractor",
            "mekanism_magic:experience_bottler");

    private RetiredEssenceMachines() {
    }

    /**
     * Sections, palettes and lists that are absent read as empty, so such a chunk is left
     * untouched and false is returned.
     */
    public static boolean clearFromChunk(CompoundTag chunkTag) {
        boolean changed = false;
        ListTag sections = chunkTag.getList("sections", Tag.TAG_COMPOUND);
        for (Tag sectionTag : sections) {
            CompoundTag section = (CompoundTag) sectionTag;
            CompoundTag blockStates = section.getCompound("block_states");
            ListTag palette = blockStates.getList("palette", Tag.TAG_COMPOUND);
            // Retired blocks are turned into air directly in the section palette
            for (Tag paletteTag : palette) {
                CompoundTag paletteEntry = (CompoundTag) paletteTag;
                if (IDS.contains(paletteEntry.getString("Name"))) {
                    paletteEntry.putString("Name", "minecraft:air");
                    // Properties are dropped because air has no block-state properties to carry
                    // over.
                    paletteEntry.remove("Properties");
                    changed = true;
                }
            }
        }
        // Block entities are keyed by "id", scheduled block ticks by "i"
        changed |= removeOwnedEntries(chunkTag.getList("block_entities", Tag.TAG_COMPOUND), "id");
        changed |= removeOwnedEntries(chunkTag.getList("block_ticks", Tag.TAG_COMPOUND), "i");
        if (changed) {
            chunkTag.putBoolean("shouldSave", true);
        }
        return changed;
    }

    private static boolean removeOwnedEntries(ListTag entries, String idKey) {
        boolean removed = false;
        // Walking backwards means removing an entry only shifts entries already checked; for
        // example, removing index 3 of 5 leaves indexes 0 to 2 where they were.
        for (int index = entries.size() - 1; index >= 0; index--) {
            if (IDS.contains(entries.getCompound(index).getString(idKey))) {
                entries.remove(index);
                removed = true;
            }
        }
        return removed;
    }
}
