/*
 * Wires the Nature's Aura integration into the mod and server event buses. During mod registration
 * it first calls MagicPipeAuraIntegration.register directly. It then attaches the aura container
 * capability to every magic pipe tile type and registers this integration's content. It also loads
 * the Mekanism Extras altar factories by reflection, only when that mod is loaded. Later, on
 * server start and on each server-wide datapack sync, it logs recipe catalog sizes. On sync it
 * also first rescans offering recipes and then asks the optional AE2 and MekEnergistics pattern
 * cache refreshers, also found by reflection, to rebuild.
 */
package com.example.mekanismmagic.integration.naturesaura;

import com.example.mekanismmagic.MekanismMagic;
import com.example.mekanismmagic.integration.ContentIntegrationModule;
import com.example.mekanismmagic.integration.ModCompatibility;
import com.example.mekanismmagic.integration.common.network.MagicPipeRegistries;

import de.ellpeck.naturesaura.api.NaturesAuraAPI;

import java.lang.reflect.InvocationTargetException;

import net.minecraft.server.MinecraftServer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.OnDatapackSyncEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;

public final class NaturesAuraContentModule implements ContentIntegrationModule {

    /**
     * Single shared instance; the private constructor keeps it the only one.
     */
    public static final NaturesAuraContentModule INSTANCE = new NaturesAuraContentModule();

    private NaturesAuraContentModule() {
    }

    @Override
    public String modId() {
        return "naturesaura";
    }

    @Override
    public void register(IEventBus modBus) {
        // Runs immediately at registration time, whereas the capability, catalog and sync hooks
        // added below only run later when their events fire.
        MagicPipeAuraIntegration.register();
        modBus.addListener((RegisterCapabilitiesEvent event) -> {
            // Every pipe tile type from MagicPipeRegistries gets the capability, and the provider
            // resolves it on each lookup from the tile's transmitter and the queried side.
            for (final var container : MagicPipeRegistries.allTiles()) {
                event.registerBlockEntity(
                        NaturesAuraAPI.AURA_CONTAINER_BLOCK_CAPABILITY,
                        container.get(),
                        (tile, side) -> MagicPipeAuraIntegration.capability(tile.getTransmitter(), side)
                );
            }
        });
        NaturesAuraRegistries.register(modBus);
        registerOptionalExtrasFactories(modBus);
        // Waits for ServerStartedEvent so the recipe manager is populated before the catalog sizes
        // are counted.
        NeoForge.EVENT_BUS.addListener((ServerStartedEvent event) -> logCatalogs(event.getServer()));
        NeoForge.EVENT_BUS.addListener(NaturesAuraContentModule::onDatapackSync);
    }

    /**
     * A null player means the sync goes to all players, as after a datapack reload, so the rescan
     * runs once per reload and not once for each joining player.
     */
    private static void onDatapackSync(OnDatapackSyncEvent event) {
        if (event.getPlayer() != null) {
            return;
        }
        final var server = event.getPlayerList().getServer();
        // The scanner is refreshed before logging and before the pattern caches are rebuilt, so
        // both see the reloaded recipes.
        NatureAuraRecipeScanner.refresh(server.getRecipeManager());
        logCatalogs(server);
        refreshOptionalPatternCaches("com.example.mekanismmagic.integration.ae2.Ae2NaturePatternCacheRefresher");
        refreshOptionalPatternCaches("com.example.mekanismmagic.integration.mekenergistics.MekEnergisticsNaturePatternCacheRefresher");
    }

    /**
     * Skipped entirely unless Mekanism Extras is loaded. An exception thrown inside the bridge's
     * register is rethrown unwrapped inside an IllegalStateException and stops loading. A missing
     * bridge class, or any other reflective or linkage problem, only logs a warning and lets
     * startup continue.
     */
    private static void registerOptionalExtrasFactories(IEventBus modBus) {
        if (!ModCompatibility.mekanismExtrasLoaded()) {
            return;
        }
        try {
            final Class<?> factories = Class.forName(
                    "com.example.mekanismmagic.integration.mekextras.MekanismExtrasNatureAltarFactories"
            );
            // Needs a public static register(IEventBus) on the bridge class; the null receiver
            // works only because the method is static.
            factories.getMethod("register", IEventBus.class).invoke(null, modBus);
        } catch (final InvocationTargetException failure) {
            throw new IllegalStateException(
                    "Mekanism Extras natural altar factory registration failed",
                    failure.getCause()
            );
        } catch (final ClassNotFoundException missingBridge) {
            MekanismMagic.LOGGER.warn(
                    "Mekanism Extras is present but this build omits its optional natural altar factories"
            );
        } catch (final ReflectiveOperationException | LinkageError failure) {
            MekanismMagic.LOGGER.warn(
                    "Skipping incompatible optional Mekanism Extras natural altar factories",
                    failure
            );
        }
    }

    /**
     * Calls a public static no-argument refreshAll on the named class. Any reflective failure
     * other than a missing class, including an exception thrown by refreshAll itself, becomes an
     * IllegalStateException and aborts the sync handler.
     */
    private static void refreshOptionalPatternCaches(String className) {
        try {
            final Class<?> refresher = Class.forName(className);
            refresher.getMethod("refreshAll").invoke(null);
        } catch (final ClassNotFoundException | LinkageError ignored) {
            // The optional integration is either omitted from this distribution or
            // incompatible with the loaded integration; do not affect unrelated sync.
        } catch (final ReflectiveOperationException failure) {
            throw new IllegalStateException(
                    "Failed to refresh Nature altar pattern caches via " + className,
                    failure
            );
        }
    }

    /**
     * Rescans the recipe manager on every call, so the tree ritual and animal spawn counts reflect
     * the currently loaded recipes.
     */
    private static void logCatalogs(MinecraftServer server) {
        NatureAuraRecipeScanner.logCatalog(server, MekanismMagic.LOGGER);
        MekanismMagic.LOGGER.info(
                "Nature's Aura additional recipes: {} tree rituals, {} animal spawns",
                TreeRitualRecipeBridge.scan(server.getRecipeManager()).size(),
                AnimalSpawnerRecipeBridge.scan(server.getRecipeManager()).size()
        );
    }
}
