/*
 * Immutable record of what a magic storage cell holds: a positive amount per resource id plus an
 * ordered filter list. The codec and the compact constructor apply the same limits (at most
 * MAX_TYPES entries in each, only positive amounts), so decoded and hand-built values follow the
 * same rules. The with methods build new instances, so every replacement goes through that
 * validation again.
 */
package com.example.mekanismmagic.integration.ae2.storage;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.minecraft.resources.ResourceLocation;

public record MagicCellContents(
        Map<ResourceLocation, Long> amounts,
        List<ResourceLocation> filter
) {
    public static final int MAX_TYPES = 63;
    public static final MagicCellContents EMPTY = new MagicCellContents(Map.of(), List.of());
    /**
     * Both fields are optional and default to empty, so a tag with neither decodes to an empty
     * cell; listOf(0, MAX_TYPES) caps the filter length during decoding.
     */
    public static final Codec<MagicCellContents> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.unboundedMap(
                            ResourceLocation.CODEC,
                            Codec.LONG.validate(amount -> amount > 0
                                    ? DataResult.success(amount)
                                    : DataResult.error(() -> "Magic amounts must be positive"))
                    )
                    .validate(amounts -> amounts.size() <= MAX_TYPES
                            ? DataResult.success(amounts)
                            : DataResult.error(() -> "Too many magic cell resources"))
                    .optionalFieldOf("amounts", Map.of()).forGetter(MagicCellContents::amounts),
            ResourceLocation.CODEC.listOf(0, MAX_TYPES).optionalFieldOf("filter", List.of()).forGetter(MagicCellContents::filter)
    ).apply(instance, MagicCellContents::new));

    public MagicCellContents {
        Objects.requireNonNull(amounts, "amounts");
        Objects.requireNonNull(filter, "filter");
        // The filter size is checked before duplicates are removed, so 64 entries fail even if
        // some of them repeat.
        if (amounts.size() > MAX_TYPES || filter.size() > MAX_TYPES) {
            throw new IllegalArgumentException("Too many magic cell resources");
        }
        // A LinkedHashMap copy keeps the caller's iteration order and detaches the record from
        // later changes to the argument; a null id or a null, zero or negative amount aborts
        // construction.
        Map<ResourceLocation, Long> copy = new LinkedHashMap<>();
        amounts.forEach((id, amount) -> {
            Objects.requireNonNull(id, "resource id");
            if (amount == null || amount <= 0) {
                throw new IllegalArgumentException("Magic amounts must be positive");
            }
            copy.put(id, amount);
        });
        amounts = Collections.unmodifiableMap(copy);
        // Duplicates are dropped and the first occurrence is kept, e.g. [a, b, a] becomes [a, b];
        // List.copyOf also rejects null ids.
        filter = List.copyOf(new LinkedHashSet<>(filter));
    }

    public MagicCellContents withAmounts(Map<ResourceLocation, Long> replacement) {
        return new MagicCellContents(replacement, filter);
    }

    public MagicCellContents withFilter(List<ResourceLocation> replacement) {
        return new MagicCellContents(amounts, replacement);
    }
}
