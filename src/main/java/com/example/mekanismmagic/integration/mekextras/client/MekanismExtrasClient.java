package com.example.mekanismmagic.integration.mekextras.client;

import com.example.mekanismmagic.integration.mekextras.MekanismExtrasSpiritFactories;

import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;

/** Client-only registration for the Mekanism Extras tiers of the spirit factory. */
public final class MekanismExtrasClient {
    private MekanismExtrasClient() {
    }

    /** One screen serves every tier, since all tiers share this container type. */
    public static void registerScreens(RegisterMenuScreensEvent event) {
        event.register(MekanismExtrasSpiritFactories.SPIRIT_FACTORY_CONTAINER.get(), ExtraSpiritFactoryScreen::new);
    }
}
