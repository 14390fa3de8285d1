/*
 * The Ars Nouveau module for the ars_nouveau mod id. Its base class guards registration, so
 * ArsNouveauRegistries attaches its registers to the bus at most once.
 */
package com.example.mekanismmagic.integration.arsnouveau;

import com.example.mekanismmagic.integration.RegisterOnceContentModule;

import net.neoforged.bus.api.IEventBus;

/** Ars Nouveau integration: the imbuement factories, the catalyst identifier assembler and the apparatus processor. */
public final class ArsNouveauContentModule extends RegisterOnceContentModule {
    public static final ArsNouveauContentModule INSTANCE = new ArsNouveauContentModule();

    private ArsNouveauContentModule() {
        super("ars_nouveau");
    }

    @Override
    protected void registerContent(IEventBus modBus) {
        ArsNouveauRegistries.register(modBus);
    }
}
