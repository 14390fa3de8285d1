/*
 * Wires the mod's client registration onto the mod event bus. register adds three listeners, and
 * each one, when its event fires, does the mod's own work first and then forwards the same event
 * to every integration whose ModCompatibility check passes. Only the spirit factory screen is
 * registered without a check, so no integration's client class runs unless its mod is present.
 */
package com.example.mekanismmagic.client;

import com.example.mekanismmagic.NativeMekanismRegistries;
import com.example.mekanismmagic.client.screen.NativeSpiritFactoryScreen;
import com.example.mekanismmagic.integration.ModCompatibility;
import com.example.mekanismmagic.integration.arsnouveau.client.ArsNouveauClient;
import com.example.mekanismmagic.integration.forbiddenarcanus.client.ForbiddenArcanusClient;
import com.example.mekanismmagic.integration.mekextras.client.MekanismExtrasClient;
import com.example.mekanismmagic.integration.naturesaura.client.NaturesAuraClient;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;

/**
 * The mod's client setup: on the client it hands the client registration events of the mod bus to the
 * loaded integrations' client classes.
 */
public final class MekanismMagicClient {
    private MekanismMagicClient() {
    }

    /**
     * addListener infers each event type from the method's parameter, so this must run on the mod
     * bus before the loader fires menu-screen, entity-renderer and item-colour registration.
     */
    public static void register(IEventBus modBus) {
        modBus.addListener(MekanismMagicClient::registerScreens);
        modBus.addListener(MekanismMagicClient::registerRenderers);
        modBus.addListener(MekanismMagicClient::registerItemColors);
    }

    private static void registerScreens(RegisterMenuScreensEvent event) {
        // The spirit factory menu type belongs to this mod, so its screen is bound with no
        // compatibility check; the constructor reference serves as the screen factory for every
        // menu of that type.
        event.register(NativeMekanismRegistries.SPIRIT_FACTORY_CONTAINER.get(), NativeSpiritFactoryScreen::new);
        if (ModCompatibility.mekanismExtrasLoaded()) {
            MekanismExtrasClient.registerScreens(event);
        }
        if (ModCompatibility.naturesAuraLoaded()) {
            NaturesAuraClient.registerScreens(event);
        }
        // Forbidden Arcanus is gated by forbiddenArcanusIntegrationEnabled rather than a plain
        // loaded check, in both screens and renderers, so a condition added there gates both.
        if (ModCompatibility.forbiddenArcanusIntegrationEnabled()) {
            ForbiddenArcanusClient.registerScreens(event);
        }
        if (ModCompatibility.arsNouveauLoaded()) {
            ArsNouveauClient.registerScreens(event);
        }
    }

    private static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        if (ModCompatibility.naturesAuraLoaded()) {
            NaturesAuraClient.registerRenderers(event);
        }
        if (ModCompatibility.forbiddenArcanusIntegrationEnabled()) {
            ForbiddenArcanusClient.registerRenderers(event);
        }
    }

    /**
     * Only Nature's Aura contributes item colour handlers; the other integrations are not asked.
     */
    private static void registerItemColors(RegisterColorHandlersEvent.Item event) {
        if (ModCompatibility.naturesAuraLoaded()) {
            NaturesAuraClient.registerItemColors(event);
        }
    }
}
