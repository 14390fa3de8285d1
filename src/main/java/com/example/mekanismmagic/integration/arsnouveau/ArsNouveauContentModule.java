package com.example.mekanismmagic.integration.arsnouveau;

import com.example.mekanismmagic.integration.ContentIntegrationModule;

import net.neoforged.bus.api.IEventBus;

/** Ars Nouveau integration: the imbuement factories, the catalyst identifier assembler and the apparatus processor. */
public final class ArsNouveauContentModule implements ContentIntegrationModule {
    public static final ArsNouveauContentModule INSTANCE = new ArsNouveauContentModule();

    private boolean registered;

    private ArsNouveauContentModule() {
    }

    @Override
    public String modId() {
        return "ars_nouveau";
    }

    @Override
    public boolean registersGameContent() {
        return true;
    }

    /** Guarded, so a second call registers nothing twice. */
    @Override
    public synchronized void register(IEventBus modBus) {
        if (registered) {
            return;
        }
        ArsNouveauRegistries.register(modBus);
        registered = true;
    }
}
