/*
 * Static helpers for aura type comparison, share sizing, merge limits and parsing optional ids.
 */
package com.example.mekanismmagic.integration.naturesaura;

import de.ellpeck.naturesaura.api.aura.type.IAuraType;

import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

final class NaturalAuraPipeSemantics {
    private NaturalAuraPipeSemantics() {
    }

    static boolean compatible(@Nullable IAuraType first, @Nullable IAuraType second) {
        // A null on either side means incompatible, never a match.
        return first != null && second != null && first.isSimilar(second);
    }

    static int saveShare(int remaining, int segmentCapacity) {
        // Example: 500 remaining with capacity 300 gives 300; negative inputs count as 0.
        return Math.min(Math.max(0, remaining), Math.max(0, segmentCapacity));
    }

    static boolean mergeRepresentable(int first, int second) {
        return first >= 0 && second >= 0 && (long)first + second <= Integer.MAX_VALUE;
    }

    static boolean preserveLocalShare(int localStored) {
        return localStored > 0;
    }

    static @Nullable ResourceLocation parseOptionalId(@Nullable String value) {
        if (value == null || value.isBlank()) return null;
        ResourceLocation parsed = ResourceLocation.tryParse(value);
        // Blank input, unparsable input and ids with a blank path all give null.
        return parsed == null || parsed.getPath().isBlank() ? null : parsed;
    }
}
