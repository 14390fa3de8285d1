// Stand-in for MekEnergistics's AbstractMeAeSupport: only the members this mod calls.
package com.beipuo.mekenergistics.blockentity.support;

import java.util.ArrayList;
import java.util.List;

import mekanism.common.tile.base.TileEntityMekanism;

import net.minecraft.world.item.ItemStack;

/** The ME side of a machine: the patterns it offers the network and the pushing of their inputs. */
public abstract class AbstractMeAeSupport {
    protected final TileEntityMekanism ownerTile;
    private final List<MeItemPattern> encoded = new ArrayList<>();
    private List<MeItemPattern> patterns = List.of();

    protected AbstractMeAeSupport(TileEntityMekanism ownerTile) {
        this.ownerTile = ownerTile;
    }

    public void addPattern(MeItemPattern pattern) {
        encoded.add(pattern);
        updatePatterns();
    }

    /** Rebuilds the cached patterns offered to the network from the encoded ones the machine can run. */
    public void updatePatterns() {
        List<MeItemPattern> usable = new ArrayList<>();
        for (MeItemPattern pattern : encoded) {
            if (canRun(pattern)) {
                usable.add(pattern);
            }
        }
        patterns = List.copyOf(usable);
    }

    public List<MeItemPattern> getPatterns() {
        return patterns;
    }

    /** Pushes one run of an offered pattern into the machine: all of its inputs or none. */
    public boolean pushPattern(MeItemPattern pattern) {
        return patterns.contains(pattern) && insertInputs(pattern.inputs());
    }

    protected abstract boolean canRun(MeItemPattern pattern);

    protected abstract boolean insertInputs(List<ItemStack> inputs);

    /** An encoded processing pattern: the items it sends and those it expects back. */
    public record MeItemPattern(List<ItemStack> inputs, List<ItemStack> outputs) {
    }
}
