// Stand-in for Mekanism's ITileComponent: only the members this mod calls.
package mekanism.common.tile.component;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;

/** A part of a tile that saves its own state. */
public interface ITileComponent {
    void write(CompoundTag tag, HolderLookup.Provider registries);

    void read(CompoundTag tag, HolderLookup.Provider registries);
}
