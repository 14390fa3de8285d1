/*
 * Binds each Ars Nouveau machine's menu type to the screen class built when such a menu opens on
 * the client. The four imbuement factory tiers go through one registration, and the class holds
 * only this static hook.
 */
package com.example.mekanismmagic.integration.arsnouveau.client;

import com.example.mekanismmagic.integration.arsnouveau.ArsNouveauRegistries;

import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;

/** Client-only registration for the Ars Nouveau machines. */
public final class ArsNouveauClient {
    private ArsNouveauClient() {
    }

    /** One screen serves the four imbuement factory tiers, which share their menu type. */
    public static void registerScreens(RegisterMenuScreensEvent event) {
        event.register(ArsNouveauRegistries.IMBUEMENT_FACTORY_CONTAINER.get(), ImbuementFactoryScreen::new);
        event.register(ArsNouveauRegistries.CATALYST_IDENTIFIER_ASSEMBLER_CONTAINER.get(), CatalystIdentifierAssemblerScreen::new);
        event.register(ArsNouveauRegistries.ENCHANTING_APPARATUS_PROCESSOR_CONTAINER.get(), EnchantingApparatusProcessorScreen::new);
    }
}
