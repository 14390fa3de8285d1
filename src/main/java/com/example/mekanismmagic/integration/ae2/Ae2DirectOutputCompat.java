/*
 * Connects the optional Applied Energistics integration to the mod's shared machine network hooks
 * and its capability registration events.
 */
package com.example.mekanismmagic.integration.ae2;

import appeng.api.AECapabilities;

import com.example.mekanismmagic.NativeMekanismRegistries;
import com.example.mekanismmagic.integration.ModCompatibility;
import com.example.mekanismmagic.integration.common.network.MachineAeResourceHooks;
import com.example.mekanismmagic.integration.common.network.MachineDirectOutputHooks;
import com.example.mekanismmagic.integration.common.network.MachineNetworkLifecycleHooks;
import com.example.mekanismmagic.integration.common.network.MagicSourceExternalEndpointHooks;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;

/**
 * Loader-specific registration for an optional Applied Energistics integration.
 */
public final class Ae2DirectOutputCompat {
    /**
     * Guards register so hooks and listeners are added only once, even when it is called
     * repeatedly; synchronization stops two concurrent calls from both passing the check.
     */
    private static boolean registered;

    private Ae2DirectOutputCompat() {
    }

    public static synchronized void register(IEventBus modBus) {
        if (registered) return;
        registered = true;
        MachineNetworkLifecycleHooks.register(Ae2DirectOutputProvider.LIFECYCLE_HOOK);
        MachineDirectOutputHooks.register(Ae2DirectOutputProvider.HOOK);
        MachineAeResourceHooks.register(Ae2MachineResourceAccess.INSTANCE);
        Ae2AppliedFluxEnergySource.register();
        // A position counts as an external endpoint when it exposes AE's generic internal
        // inventory on the queried side.
        MagicSourceExternalEndpointHooks.register((level, pos, side) -> level.getCapability(
                AECapabilities.GENERIC_INTERNAL_INV, pos, side) != null);
        modBus.addListener(Ae2DirectOutputCompat::registerCapabilities);
        modBus.addListener(Ae2MachineResourceProvider::registerCapabilities);
        modBus.addListener(Ae2ExternalPatternMachine::registerCapabilities);
    }

    private static void registerCapabilities(RegisterCapabilitiesEvent event) {
        // The dimension miner tile becomes an AE in-world grid node host only when
        // ModCompatibility.occultismLoaded() returns true.
        if (ModCompatibility.occultismLoaded()) {
            event.registerBlockEntity(AECapabilities.IN_WORLD_GRID_NODE_HOST,
                    NativeMekanismRegistries.DIMENSION_MINER_TILE.get(),
                    (blockEntity, side) -> Ae2DirectOutputProvider.forTile(blockEntity));
        }
    }
}
