/*
 * Holds the tag of one entity a machine shows and moves it to clients through the update tag.
 * updateEntity and clear report whether anything changed, so the caller can decide whether to
 * resync.
 */
package com.example.mekanismmagic.api;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;

/** The entity a machine shows (the animal spawner's target), synced in the update tag. */
public final class RecipeEntityDisplayState {
    private static final String TAG = "mekanism_magic_entity_display";
    private CompoundTag entityData = new CompoundTag();

    /** The shown entity's data with its type under "id"; empty when nothing is shown. */
    public CompoundTag entityData() {
        return entityData;
    }

    /** Shows the entity of that type; returns whether anything changed. */
    public boolean updateEntity(ResourceLocation id, CompoundTag data) {
        // Copying leaves the caller's tag untouched. Adding the id before comparing means a change
        // of type alone counts as a change.
        CompoundTag next = data.copy();
        next.putString("id", id.toString());
        if (next.equals(entityData)) {
            return false;
        }
        entityData = next;
        return true;
    }

    public boolean clear() {
        if (entityData.isEmpty()) {
            return false;
        }
        entityData = new CompoundTag();
        return true;
    }

    public void writeUpdateTag(CompoundTag tag, HolderLookup.Provider registries) {
        tag.put(TAG, entityData.copy());
    }

    public void readUpdateTag(CompoundTag tag, HolderLookup.Provider registries) {
        // A missing entry reads as an empty compound, which clears the display.
        entityData = tag.getCompound(TAG).copy();
    }
}
