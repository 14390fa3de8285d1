/*
 * Lists the four pipe tiers with their per-pipe Source capacity and per-tick transfer rate; each
 * tier holds four times the previous one, and the rate is always a tenth of the capacity.
 */
package com.example.mekanismmagic.integration.arsnouveau;

import java.util.Locale;

/**
 * Tiers of the magic source pipe. The capacity is the Source each pipe adds to its network's
 * buffer; the pull rate is the Source each pipe may pull, and push, per tick and side set. The
 * aura and essence sides scale their own buffers from these two values.
 */
public enum MagicSourcePipeTier {
    BASIC(1_000, 100),
    ADVANCED(4_000, 400),
    ELITE(16_000, 1_600),
    ULTIMATE(64_000, 6_400);

    private final int capacity;
    private final int pullRate;

    MagicSourcePipeTier(int capacity, int pullRate) {
        this.capacity = capacity;
        this.pullRate = pullRate;
    }

    public int capacity() {
        return capacity;
    }

    public int pullRate() {
        return pullRate;
    }

    /** Lower-case name, the prefix of the tier's block id: basic gives basic_magic_source_pipe. */
    public String lowerName() {
        // Locale.ROOT keeps the block id lookup independent of the system language.
        return name().toLowerCase(Locale.ROOT);
    }
}
