/*
 * Provides AE2 machine resource access with FE drawn from an ME grid's storage when the Applied
 * Flux mod is loaded. register adds the single shared instance at most once. keyIfAvailable
 * resolves Applied Flux's FE key by reflection on first use and caches the result, including a
 * null result after a failure. extractFe and refundFe use that key against the grid's storage
 * inventory and return 0 whenever the key or an argument is unusable.
 */
package com.example.mekanismmagic.integration.ae2;

import appeng.api.config.Actionable;
import appeng.api.networking.IGrid;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEKey;
import appeng.api.storage.StorageHelper;

import com.example.mekanismmagic.MekanismMagic;
import com.example.mekanismmagic.integration.ModCompatibility;

public final class Ae2AppliedFluxEnergySource implements Ae2MachineResourceAccess.ExternalFeSource {
    private static final Ae2AppliedFluxEnergySource INSTANCE = new Ae2AppliedFluxEnergySource();
    /**
     * attempted is volatile and is written after feKey inside the lock, so a thread that sees it
     * true also sees the cached key without locking.
     */
    private static volatile boolean attempted;
    private static AEKey feKey;
    /**
     * Guarded by the synchronized register method.
     */
    private static boolean registered;

    private Ae2AppliedFluxEnergySource() {}

    public static synchronized void register() {
        if (registered || !ModCompatibility.loaded("appflux")) return;
        registered = true;
        Ae2MachineResourceAccess.registerExternalFeSource(INSTANCE);
    }

    // Applied Flux is optional, so its FE key is resolved reflectively, once.
    public static AEKey keyIfAvailable() {
        // When the mod is absent, this returns null without setting attempted, so nothing is
        // cached.
        if (!ModCompatibility.loaded("appflux")) return null;
        if (attempted) return feKey;
        synchronized (Ae2AppliedFluxEnergySource.class) {
            // Second check under the lock: only one thread performs the reflective lookup.
            if (attempted) return feKey;
            try {
                ClassLoader loader = Ae2AppliedFluxEnergySource.class.getClassLoader();
                Class<?> type = Class.forName("com.glodblock.github.appflux.common.me.key.type.EnergyType", true, loader);
                Object fe = type.getField("FE").get(null);
                Class<?> keys = Class.forName("com.glodblock.github.appflux.common.me.key.FluxKey", true, loader);
                Object key = keys.getMethod("of", type).invoke(null, fe);
                if (key instanceof AEKey aeKey) feKey = aeKey;
                else MekanismMagic.LOGGER.warn("Applied Flux returned no compatible FE key; native AE power remains available");
            } catch (ReflectiveOperationException | LinkageError failure) {
                MekanismMagic.LOGGER.warn("Applied Flux FE-key API is unavailable; native AE power remains available", failure);
            } finally {
                // Set even after a failure, so a failed lookup is never retried and feKey stays
                // null.
                attempted = true;
            }
        }
        return feKey;
    }

    @Override
    public long extractFe(IGrid grid, IActionSource actor, long maxFe, Actionable mode) {
        AEKey key = keyIfAvailable();
        // Missing arguments, an unresolved key or a non-positive request yield 0 with no grid
        // access.
        if (grid == null || actor == null || key == null || maxFe <= 0L || mode == null) return 0L;
        // poweredExtraction takes the FE key out of grid storage through the grid's energy
        // service. The result is clamped to 0..maxFe.
        long extracted = StorageHelper.poweredExtraction(grid.getEnergyService(), grid.getStorageService().getInventory(),
                key, maxFe, actor, mode);
        return Math.max(0L, Math.min(maxFe, extracted));
    }

    @Override
    public long refundFe(IGrid grid, IActionSource actor, long amountFe) {
        AEKey key = keyIfAvailable();
        if (grid == null || actor == null || key == null || amountFe <= 0L) return 0L;
        // Refunds go straight back into storage with MODULATE, and the amount reported as restored
        // is clamped to 0..amountFe.
        long restored = grid.getStorageService().getInventory().insert(key, amountFe, Actionable.MODULATE, actor);
        return Math.max(0L, Math.min(amountFe, restored));
    }
}
