/*
 * Maps machine paths to the inventory slots whose contents are retained, each with a tooltip key,
 * and resolves these against a live machine. specs() gives logical slot numbers per path;
 * entries() reads the block's registry id, accepts only the mekanism_magic namespace, then
 * resolves slots through the native block entity's logical slots, or for nature altar factories
 * through the automation interface. Every other case yields an empty list.
 */
package com.example.mekanismmagic.container;

import com.example.mekanismmagic.api.IMekanismMagicAutomation;
import com.example.mekanismmagic.blockentity.NativeMagicMachineBlockEntity;

import java.util.ArrayList;
import java.util.List;

import mekanism.api.inventory.IInventorySlot;
import mekanism.common.tile.base.TileEntityMekanism;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/**
 * Machine slots whose contents are retained, paired with their tooltip keys.
 */
public final class RetainedSlotProfiles {
    private RetainedSlotProfiles() {
    }

    /**
     * The tooltipKey already carries the full translation prefix added by spec().
     */
    public record Spec(int logicalSlot, String tooltipKey) {
    }

    public record Entry(IInventorySlot inventory, String tooltipKey) {
    }

    /**
     * Unknown paths retain nothing; the forge retains four consecutive slots, 24 to 27.
     */
    public static List<Spec> specs(String path) {
        return switch (path) {
            case "ritual_engine" -> List.of(spec(18, "ritual"));
            case "nature_altar_processor" -> List.of(spec(17, "catalyst"), spec(38, "catalyst"));
            case "clibano_processor" -> List.of(spec(11, "enhancer"));
            case "hephaestus_forge_processor" -> List.of(
                    spec(24, "enhancer"), spec(25, "enhancer"),
                    spec(26, "enhancer"), spec(27, "enhancer"));
            // Offering retains only wither roses.
            case "offering_processor" -> List.of(spec(20, "wither_roses"));
            default -> List.of();
        };
    }

    /**
     * For example, "catalyst" becomes "gui.mekanism_magic.retained.catalyst".
     */
    private static Spec spec(int logical, String key) {
        return new Spec(logical, "gui.mekanism_magic.retained." + key);
    }

    public static List<Entry> entries(TileEntityMekanism tile) {
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(tile.getBlockState().getBlock());
        // An unregistered block or one from another namespace gets no retained slots.
        if (id == null || !id.getNamespace().equals("mekanism_magic")) {
            return List.of();
        }
        // Checked before the automation interface, so a tile implementing both uses its logical
        // slots.
        if (tile instanceof NativeMagicMachineBlockEntity native_) {
            List<Entry> result = new ArrayList<>();
            for (Spec spec : specs(id.getPath())) {
                IInventorySlot slot = native_.getLogicalSlot(spec.logicalSlot());
                // A listed slot that cannot be resolved counts as a configuration error and throws
                // rather than being silently skipped.
                if (slot == null) {
                    throw new IllegalStateException(
                            "Missing retained slot " + id + "/" + spec.logicalSlot());
                }
                result.add(new Entry(slot, spec.tooltipKey()));
            }
            return List.copyOf(result);
        }
        if (tile instanceof IMekanismMagicAutomation factory) {
            // Only nature altar factories get a role; any other factory falls through to the empty
            // result.
            String role = id.getPath().endsWith("_nature_altar_factory")
                    ? "catalyst" : null;
            if (role != null) {
                // Only the first two persistent inputs are retained.
                return factory.mekanismMagicPersistentInputs().stream()
                        .limit(2)
                        .map(slot -> new Entry(slot,
                                "gui.mekanism_magic.retained." + role))
                        .toList();
            }
        }
        return List.of();
    }
}
