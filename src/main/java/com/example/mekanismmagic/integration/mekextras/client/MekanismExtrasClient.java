/*
 * Registers the client screens for the Mekanism Extras tiers of the spirit and imbuement factories
 * when the menu-screen registration event fires. The spirit factory container always gets
 * ExtraSpiritFactoryScreen. The imbuement factory container gets the basic tiers'
 * ImbuementFactoryScreen, and only when Ars Nouveau is loaded.
 */
package com.example.mekanismmagic.integration.mekextras.client;

import com.example.mekanismmagic.integration.ModCompatibility;
import com.example.mekanismmagic.integration.arsnouveau.client.ImbuementFactoryScreen;
import com.example.mekanismmagic.integration.mekextras.MekanismExtrasImbuementFactories;
import com.example.mekanismmagic.integration.mekextras.MekanismExtrasSpiritFactories;

import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;

/** Client-only registration for the Mekanism Extras tiers of the spirit and imbuement factories. */
public final class MekanismExtrasClient {
    /**
     * The class holds only static registration code and is never instantiated.
     */
    private MekanismExtrasClient() {
    }

    /** One screen serves every tier, since all tiers share this container type. */
    public static void registerScreens(RegisterMenuScreensEvent event) {
        event.register(MekanismExtrasSpiritFactories.SPIRIT_FACTORY_CONTAINER.get(), ExtraSpiritFactoryScreen::new);
        // The imbuement tiers exist only beside Ars Nouveau; the basic tiers' screen serves them.
        if (ModCompatibility.arsNouveauLoaded()) {
            // The container supplier's get() is reached only inside the Ars Nouveau check, so the
            // imbuement container is never resolved when that mod is absent.
            event.register(MekanismExtrasImbuementFactories.IMBUEMENT_FACTORY_CONTAINER.get(), ImbuementFactoryScreen::new);
        }
    }
}
