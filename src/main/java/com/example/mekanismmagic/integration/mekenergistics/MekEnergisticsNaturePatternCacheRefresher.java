/*
 * Keeps a weak set of the MekEnergistics ME supports that a mixin reports, and on request has each
 * one rebuild its patterns, returning how many it asked.
 */
package com.example.mekanismmagic.integration.mekenergistics;

import com.beipuo.mekenergistics.blockentity.support.AbstractMeAeSupport;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Weakly tracks server-side MekEnergistics ME supports so that all of their patterns can be
 * refreshed at once, after a datapack reload changes the recipes they were built from.
 */
public final class MekEnergisticsNaturePatternCacheRefresher {
    /**
     * Weak keys let unloaded machines drop out on their own. Iterating a synchronized map's key
     * set still needs the map's lock.
     */
    private static final Map<AbstractMeAeSupport, Boolean> SUPPORTS =
            Collections.synchronizedMap(new WeakHashMap<>());

    private MekEnergisticsNaturePatternCacheRefresher() {
    }

    /** Called by the pattern cache mixin for server-side supports only. */
    public static void track(AbstractMeAeSupport support) {
        // Null is ignored, and a repeat only writes the same key again, so tracking a support
        // twice changes nothing.
        if (support != null) SUPPORTS.put(support, Boolean.TRUE);
    }

    /**
     * Returns the number of supports asked to update; 0 means none were tracked or all had already
     * been collected.
     */
    public static int refreshAll() {
        List<AbstractMeAeSupport> snapshot;
        synchronized (SUPPORTS) {
            // The copy lets updatePatterns run outside the lock, because each update tracks its
            // support again.
            snapshot = List.copyOf(SUPPORTS.keySet());
        }
        for (AbstractMeAeSupport support : snapshot) {
            support.updatePatterns();
        }
        return snapshot.size();
    }
}
