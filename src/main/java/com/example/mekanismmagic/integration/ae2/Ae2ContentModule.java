/*
 * Wires the AE2 side of the mod onto the mod bus through a single shared instance. register adds
 * the magic key type to AE and attaches the item register that holds the marker item. It then lets
 * the direct-output and interface compat classes register themselves, and the aura bottle strategy
 * as well when Nature's Aura is present. The magic key renderer is registered only when running on
 * the client.
 */
package com.example.mekanismmagic.integration.ae2;

import appeng.api.stacks.AEKeyTypes;

import com.example.mekanismmagic.integration.ContentIntegrationModule;
import com.example.mekanismmagic.integration.ModCompatibility;
import com.example.mekanismmagic.integration.ae2.storage.MagicResourceKeyRendering;
import com.example.mekanismmagic.integration.ae2.storage.MagicResourceKeys;
import com.example.mekanismmagic.integration.ae2.storage.MagicResourceMarkerItem;

import net.minecraft.world.item.Item;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * AE2 integration, registered by the loader while AE2 is installed: the magic key type, the
 * marker item, machine nodes and resource lanes, interface adapters and the aura bottle strategy.
 */
public final class Ae2ContentModule implements ContentIntegrationModule {
    public static final Ae2ContentModule INSTANCE = new Ae2ContentModule();

    /**
     * A separate item register in the mekanism_magic namespace, so the marker item is registered
     * only once register attaches this register to the bus.
     */
    private static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("mekanism_magic");
    public static final DeferredHolder<Item, MagicResourceMarkerItem> MAGIC_RESOURCE_MARKER = ITEMS.register(
            "magic_resource_marker", () -> new MagicResourceMarkerItem(new Item.Properties()));

    private Ae2ContentModule() {
    }

    @Override
    public String modId() {
        return "ae2";
    }

    @Override
    public void register(IEventBus modBus) {
        AEKeyTypes.register(MagicResourceKeys.TYPE);
        ITEMS.register(modBus);
        Ae2DirectOutputCompat.register(modBus);
        Ae2MagicInterfaceCompat.register(modBus);
        // The bottle strategy handles Nature's Aura bottles only, so it links only with that mod.
        if (ModCompatibility.naturesAuraLoaded()) {
            Ae2AuraBottleContainerStrategy.register(modBus);
        }
        // The dist check keeps the client-only key renderer from being touched on a dedicated
        // server.
        if (FMLEnvironment.dist == Dist.CLIENT) {
            MagicResourceKeyRendering.register();
        }
    }
}
