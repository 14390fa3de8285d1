/*
 * Maps essence channels 0 to 3 to fluids. The static block builds, for each channel, a source id,
 * a flowing id and a tag in the "c" namespace. source looks up the registered fluid, available
 * requires all four to be registered, canonicalStack builds a stack of the source fluid, and
 * channelOf maps a stack back to its channel.
 */
package com.example.mekanismmagic.integration.forbiddenarcanus;

import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.fluids.FluidStack;

/** Canonical fluid representation for the four essence channels. */
public final class EssenceFluidCodec {
    public static final int CHANNELS = 4;
    /**
     * The order of these names fixes the channel numbers and matches the condenser's channel
     * constants.
     */
    private static final String[] NAMES = {"aureal", "souls", "blood", "experience"};
    private static final ResourceLocation[] SOURCE_IDS = new ResourceLocation[CHANNELS];
    private static final ResourceLocation[] FLOWING_IDS = new ResourceLocation[CHANNELS];
    /**
     * Generic array creation is unchecked here.
     */
    private static final TagKey<Fluid>[] TAGS = new TagKey[CHANNELS];
    static {
        for (int channel = 0; channel < CHANNELS; channel++) {
            SOURCE_IDS[channel] = ResourceLocation.fromNamespaceAndPath("packaged_faa", "fluid_" + NAMES[channel]);
            // The flowing id appends "flowing" directly, with no separator.
            FLOWING_IDS[channel] = ResourceLocation.fromNamespaceAndPath("packaged_faa", "fluid_" + NAMES[channel] + "flowing");
            TAGS[channel] = TagKey.create(Registries.FLUID, ResourceLocation.fromNamespaceAndPath("c", NAMES[channel]));
        }
    }

    private EssenceFluidCodec() {}

    public static Optional<Fluid> source(int channel) {
        if (channel < 0 || channel >= CHANNELS) return Optional.empty();
        // The filter also rejects the empty fluid, so a lookup that yields it counts as
        // unregistered.
        return BuiltInRegistries.FLUID.getOptional(SOURCE_IDS[channel])
                .filter(fluid -> fluid != Fluids.EMPTY);
    }

    public static boolean available() {
        for (int channel = 0; channel < CHANNELS; channel++) {
            if (source(channel).isEmpty()) return false;
        }
        return true;
    }

    public static FluidStack canonicalStack(int channel, int amount) {
        // A non-positive amount or an unregistered channel gives an empty stack.
        if (amount <= 0) return FluidStack.EMPTY;
        return source(channel).map(fluid -> new FluidStack(fluid, amount)).orElse(FluidStack.EMPTY);
    }

    /**
     * Returns the channel matched by fluid id, else the single channel matched by tag;
     * -1 for empty stacks, stacks with extra components, or no/ambiguous match.
     */
    public static int channelOf(FluidStack stack) {
        // Comparing the stack with a fresh stack of the same fluid and amount detects any added
        // components.
        if (stack.isEmpty() || !FluidStack.isSameFluidSameComponents(stack, new FluidStack(stack.getFluid(), stack.getAmount()))) {
            return -1;
        }
        ResourceLocation id = BuiltInRegistries.FLUID.getKey(stack.getFluid());
        for (int channel = 0; channel < CHANNELS; channel++) {
            // A match on the source or flowing id wins before any tag is checked.
            if (SOURCE_IDS[channel].equals(id) || FLOWING_IDS[channel].equals(id)) return channel;
        }
        int found = -1;
        for (int channel = 0; channel < CHANNELS; channel++) {
            if (stack.is(TAGS[channel])) {
                // A second matching tag makes the match ambiguous.
                if (found != -1) return -1;
                found = channel;
            }
        }
        return found;
    }
}
