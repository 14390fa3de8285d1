/*
 * Keeps a weak, synchronized set of server-side AE2 pattern provider logic objects so that all of
 * them can rebuild their patterns in one call; entries drop out once the providers are garbage
 * collected.
 */
package com.example.mekanismmagic.integration.ae2;

import appeng.helpers.patternprovider.PatternProviderLogic;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Weakly tracks server-side AE2 pattern provider logic instances so that all
 * of their patterns can be refreshed at once.
 */
public final class Ae2NaturePatternCacheRefresher {
    /**
     * Weak keys stop a tracked provider from being kept alive; the Boolean value is only a marker.
     */
    private static final Map<PatternProviderLogic, Boolean> PROVIDERS =
            Collections.synchronizedMap(new WeakHashMap<>());

    private Ae2NaturePatternCacheRefresher() {
    }

    public static void track(PatternProviderLogic provider) {
        // Client-side logic and null are ignored.
        if (provider != null && !provider.isClientSide()) PROVIDERS.put(provider, Boolean.TRUE);
    }

    public static int refreshAll() {
        List<PatternProviderLogic> snapshot;
        // Iterating a synchronized map's key view needs its lock; the copy lets updatePatterns run
        // outside that lock.
        synchronized (PROVIDERS) {
            snapshot = List.copyOf(PROVIDERS.keySet());
        }
        int refreshed = 0;
        for (PatternProviderLogic provider : snapshot) {
            if (provider != null && !provider.isClientSide()) {
                provider.updatePatterns();
                refreshed++;
            }
        }
        // Counts only the providers that were refreshed.
        return refreshed;
    }
}
