/*
 * Wires the integration into the mod's startup, gated by the compatibility check and guarded so
 * that only the first successful call has any effect. On the mod bus it registers the
 * entity-container adapter, the integration registries and the pipe essence hook. It also adds a
 * capability listener that exposes essence on two block entities. On the game bus it rebuilds the
 * recipe catalog when the server starts and after a full datapack sync, and clears the catalog
 * when the server stops.
 */
package com.example.mekanismmagic.integration.forbiddenarcanus;

import com.example.mekanismmagic.MekanismMagic;
import com.example.mekanismmagic.integration.ContentIntegrationModule;
import com.example.mekanismmagic.integration.ModCompatibility;
import com.example.mekanismmagic.integration.common.entity.EntityContainerRegistry;
import com.example.mekanismmagic.integration.common.resource.EssenceResourceCapabilities;
import com.example.mekanismmagic.integration.forbiddenarcanus.pipe.MagicPipeEssenceIntegration;

import net.minecraft.server.MinecraftServer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.OnDatapackSyncEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;

/** Central Forbidden & Arcanus lifecycle hook. */
public final class ForbiddenArcanusContentModule implements ContentIntegrationModule {
    /**
     * Single shared instance; the private constructor keeps it the only one.
     */
    public static final ForbiddenArcanusContentModule INSTANCE = new ForbiddenArcanusContentModule();

    /**
     * Read and written only inside the synchronized register, and set last, so a step that throws
     * leaves it false and a later call runs the whole sequence again.
     */
    private boolean registered;

    private ForbiddenArcanusContentModule() {}

    @Override
    public String modId() {
        return "forbidden_arcanus";
    }

    @Override
    public boolean isLoaded() {
        return ModCompatibility.forbiddenArcanusIntegrationEnabled();
    }

    @Override
    public boolean registersGameContent() {
        return true;
    }

    @Override
    public boolean registersPluginItems() {
        return true;
    }

    @Override
    public synchronized void register(IEventBus modBus) {
        if (registered || !isLoaded()) {
            return;
        }

        EntityContainerRegistry.register(ForbiddenArcanusEntityContainerAdapter.INSTANCE);
        ForbiddenArcanusRegistries.register(modBus);
        MagicPipeEssenceIntegration.register();
        // The holders' get() calls run inside the listener, when the capability event fires after
        // registration, not while register runs. The provider hands back the block entity itself
        // for every side, null included, so each tile type must be assignable to the essence
        // capability's type.
        modBus.addListener((RegisterCapabilitiesEvent event) -> {
            event.registerBlockEntity(
                EssenceResourceCapabilities.ESSENCE,
                ForbiddenArcanusRegistries.ESSENCE_CONDENSER_TILE.get(),
                (tile, direction) -> tile);
            event.registerBlockEntity(
                EssenceResourceCapabilities.ESSENCE,
                ForbiddenArcanusRegistries.HEPHAESTUS_FORGE_PROCESSOR_TILE.get(),
                (tile, direction) -> tile);
        });
        // The server-started rebuild gives the catalog its first entry; the stopped listener's
        // clear also advances the catalog revision.
        NeoForge.EVENT_BUS.addListener((ServerStartedEvent event) -> refresh(event.getServer()));
        NeoForge.EVENT_BUS.addListener(ForbiddenArcanusContentModule::onDatapackSync);
        NeoForge.EVENT_BUS.addListener((ServerStoppedEvent event) -> ForbiddenArcanusRecipeCatalog.clear());
        registered = true;
    }

    /**
     * A null player means the sync goes to every player, as after a datapack reload; per-player
     * syncs on login are skipped so joining does not rebuild the catalog.
     */
    private static void onDatapackSync(OnDatapackSyncEvent event) {
        if (event.getPlayer() == null) {
            refresh(event.getPlayerList().getServer());
        }
    }

    /**
     * The catalog swaps in the new data before returning its snapshot, so the logged revision and
     * counts describe what lookups now see.
     */
    private static void refresh(MinecraftServer server) {
        ForbiddenArcanusRecipeCatalog.Snapshot snapshot = ForbiddenArcanusRecipeCatalog.refresh(server);
        MekanismMagic.LOGGER.info(
            "Forbidden & Arcanus 2.6.1 catalog revision {}: {}",
            snapshot.revision(),
            snapshot.counts());
    }
}
