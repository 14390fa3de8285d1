/*
 * Builds the compound Jade shows for one machine: the active flag, one progress readout, and
 * optional Source, Aura, essence and AE readouts. Tiles that are not automation Mekanism machines,
 * or that are removed, give an empty compound, which the provider does not send. Exactly one
 * progress path is taken: native machines, then Mekanism factories, then factories from Mekanism
 * Extras found by reflection when that add-on is loaded. Each add-on readout sits in its own
 * nested class and is reached only after its ModCompatibility check.
 */
package com.example.mekanismmagic.integration.jade;

import com.example.mekanismmagic.api.IMekanismMagicAutomation;
import com.example.mekanismmagic.blockentity.NativeMagicMachineBlockEntity;
import com.example.mekanismmagic.integration.ModCompatibility;
import com.example.mekanismmagic.integration.common.network.MachineAeResourceHooks;
import com.example.mekanismmagic.integration.common.resource.EssenceResourceHost;
import com.example.mekanismmagic.integration.common.resource.EssenceResources;
import com.example.mekanismmagic.integration.naturesaura.AuraSideModeHost;
import com.hollingsworth.arsnouveau.api.source.ISourceTile;

import java.lang.reflect.Method;
import java.util.function.IntToDoubleFunction;

import mekanism.common.tile.base.TileEntityMekanism;
import mekanism.common.tile.factory.TileEntityFactory;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * Machine readout used by the Jade provider. Each optional add-on readout is
 * only invoked when its add-on is loaded.
 */
public final class MachineJadeData {
    /**
     * Key under which the provider stores this compound and the tooltip reads it back.
     */
    public static final String KEY = "mekanism_magic_machine";

    private MachineJadeData() {}

    public static CompoundTag capture(BlockEntity tile) {
        CompoundTag data = new CompoundTag();
        if (!(tile instanceof IMekanismMagicAutomation) || !(tile instanceof TileEntityMekanism machine)
                || tile.isRemoved()) return data;
        data.putBoolean("active", machine.getActive());

        if (tile instanceof NativeMagicMachineBlockEntity ordinary) {
            data.putInt("progress", percent(ordinary.getProgress(), ordinary.getProgressRequired()));
        } else if (tile instanceof TileEntityFactory<?> factory) {
            appendFactoryProgress(data, factory.progress, lane -> factory.getScaledProgress(100, lane));
        } else if (ModCompatibility.mekanismExtrasLoaded()) {
            ExtrasReadout.append(data, tile);
        }

        if (ModCompatibility.arsNouveauLoaded()) SourceReadout.append(data, tile);
        if (ModCompatibility.naturesAuraLoaded()) AuraReadout.append(data, tile);
        // Keys run essence0, essenceCapacity0 and so on per channel, with negative values written
        // as 0.
        if (tile instanceof EssenceResourceHost essences) {
            for (int channel = 0; channel < EssenceResources.CHANNELS; ++channel) {
                data.putInt("essence" + channel, Math.max(0, essences.getStoredEssence(channel)));
                data.putInt("essenceCapacity" + channel, Math.max(0, essences.getEssenceCapacity(channel)));
            }
        }
        MachineAeResourceHooks.Snapshot network = MachineAeResourceHooks.snapshot(tile);
        // The AE keys are written only for supported machines; the tooltip checks "ae" before
        // reading the others.
        if (network.supported()) {
            data.putBoolean("ae", true);
            data.putBoolean("connected", network.connected());
            data.putBoolean("online", network.active());
            data.putBoolean("supply", network.enabled());
        }
        return data;
    }

    private static int percent(int progress, int required) {
        // Long maths avoids overflow in progress * 100, and a required value of 0 counts as 1. 30
        // of 120 gives 25, and progress past the requirement is capped at 100.
        return (int) Math.min(100L, Math.max(0L, progress) * 100L / Math.max(1, required));
    }

    /**
     * Reports the furthest lane's percent and how many lanes have any progress. Lanes {0, 50, 100}
     * with 200 required give 50%, 2 of 3 working. Each lane's percent comes from the factory's own
     * scaled progress, since a lane may need other ticks than the factory's base requirement.
     */
    private static void appendFactoryProgress(CompoundTag data, int[] progress, IntToDoubleFunction lanePercent) {
        int working = 0;
        int furthest = 0;
        for (int lane = 0; lane < progress.length; ++lane) {
            if (progress[lane] > 0) ++working;
            // Each lane's percent is clamped to 0 to 100 and truncated, so 99.9 reports 99.
            furthest = Math.max(furthest, (int) Math.min(100, Math.max(0, lanePercent.applyAsDouble(lane))));
        }
        data.putInt("progress", furthest);
        data.putInt("workingLanes", working);
        data.putInt("lanes", progress.length);
    }

    private static final class ExtrasReadout {
        private static void append(CompoundTag data, BlockEntity tile) {
            try {
                // Members are found by name at runtime. Anything other than an int array and a
                // double scaled progress is skipped.
                Object progress = tile.getClass().getField("progress").get(tile);
                Method scaled = tile.getClass().getMethod("getScaledProgress", int.class, int.class);
                // All lane percents are gathered before anything is written, so an invocation that
                // fails leaves the compound without any progress keys.
                if (progress instanceof int[] lanes && scaled.getReturnType() == double.class) {
                    double[] percents = new double[lanes.length];
                    for (int lane = 0; lane < lanes.length; ++lane) percents[lane] = (double) scaled.invoke(tile, 100, lane);
                    appendFactoryProgress(data, lanes, lane -> percents[lane]);
                }
            } catch (ReflectiveOperationException ignored) {
                // Without these members the progress readout is left out.
            }
        }
    }

    private static final class SourceReadout {
        private static void append(CompoundTag data, BlockEntity tile) {
            if (tile instanceof ISourceTile source) {
                // Negative Source values are written as 0, as are those of the aura and essence
                // readouts.
                data.putInt("source", Math.max(0, source.getSource()));
                data.putInt("sourceCapacity", Math.max(0, source.getMaxSource()));
            }
        }
    }

    private static final class AuraReadout {
        private static void append(CompoundTag data, BlockEntity tile) {
            if (tile instanceof AuraSideModeHost aura) {
                data.putInt("aura", Math.max(0, aura.getStoredAura()));
                data.putInt("auraCapacity", Math.max(0, aura.getAuraCapacity()));
                // When set, the tooltip shows the creative line in place of the aura numbers.
                data.putBoolean("creativeAura", aura.isCreativeAuraActive());
            }
        }
    }
}
