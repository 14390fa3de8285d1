/*
 * Produces preview entries for the essence condenser, one for each essence kind that can be shown.
 * For each Kind, it builds a sample item from the forbidden_arcanus item registry and asks the
 * bridge what essence the sample would yield. An entry is kept only when that yield is on the
 * kind's own channel. The yield amount is paired with the condenser's base ticks and energy per
 * tick for that channel. The record copies its sample on construction and again on every read, so
 * no holder can change the stored stack.
 */
package com.example.mekanismmagic.integration.forbiddenarcanus;

import com.stal111.forbidden_arcanus.common.block.entity.forge.essence.EssenceType;
import com.stal111.forbidden_arcanus.common.essence.EssenceStorage;
import com.stal111.forbidden_arcanus.common.essence.EssenceValue;
import com.stal111.forbidden_arcanus.core.init.ModDataComponents;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/**
 * Display model for Forbidden & Arcanus essence preparation previews.
 */
public record EssencePreparationDisplay(
        EssencePreparationDisplay.Kind kind, ItemStack sample, int essencePerCycle, int baseTicks, int baseEnergyPerTick) {

    /**
     * Copying here means later changes to the caller's stack do not reach the record.
     */
    public EssencePreparationDisplay {
        sample = sample.copy();
    }

    @Override
    public ItemStack sample() {
        return sample.copy();
    }

    public ResourceLocation id() {
        // For example, SOULS yields mekanism_magic:essence_condenser/souls.
        return ResourceLocation.fromNamespaceAndPath("mekanism_magic", "essence_condenser/" + kind.path);
    }

    /** Builds one display per essence kind whose previewed sample matches that kind's channel. */
    public static List<EssencePreparationDisplay> recipes() {
        List<EssencePreparationDisplay> displays = new ArrayList<>();
        for (Kind kind : Kind.values()) {
            ItemStack sample = sample(kind);
            Optional<HephaestusForge261Bridge.EssenceSample> value =
                    HephaestusForge261Bridge.previewRetainedEssenceSample(sample);
            // Kinds with no preview, or whose preview lands on another channel, are skipped, so
            // the list can hold fewer than four entries.
            if (!value.isEmpty() && value.get().channel() == kind.channel) {
                displays.add(new EssencePreparationDisplay(
                        kind,
                        sample,
                        value.get().amount(),
                        EssenceCondenserBlockEntity.BASE_TICKS[kind.channel],
                        EssenceCondenserBlockEntity.ENERGY_PER_TICK[kind.channel]));
            }
        }
        // The returned list is unmodifiable.
        return List.copyOf(displays);
    }

    private static ItemStack sample(Kind kind) {
        // orElseThrow throws NoSuchElementException if the item is not registered, which makes
        // recipes() fail instead of skipping that kind.
        ItemStack stack = BuiltInRegistries.ITEM
                .getOptional(ResourceLocation.fromNamespaceAndPath("forbidden_arcanus", kind.sampleId))
                .orElseThrow()
                .getDefaultInstance();
        // Only the blood sample gets essence storage holding 25 blood; the other kinds use the
        // item's default instance as is.
        if (kind == Kind.BLOOD) {
            stack.set(
                    ModDataComponents.ESSENCE_STORAGE,
                    new EssenceStorage(EssenceValue.of(EssenceType.BLOOD, 25), 3000, true));
        }
        return stack;
    }

    /**
     * Each kind links a display id path, a forbidden_arcanus item path, and a condenser channel.
     */
    public enum Kind {
        AUREAL("aureal", "aureal_bottle", EssenceCondenserBlockEntity.AUREAL),
        SOULS("souls", "soul", EssenceCondenserBlockEntity.SOULS),
        BLOOD("blood", "blood_test_tube", EssenceCondenserBlockEntity.BLOOD),
        EXPERIENCE("experience", "xpetrified_orb", EssenceCondenserBlockEntity.EXPERIENCE);

        public final String path;
        public final String sampleId;
        public final int channel;

        Kind(String path, String sampleId, int channel) {
            this.path = path;
            this.sampleId = sampleId;
            this.channel = channel;
        }
    }
}
