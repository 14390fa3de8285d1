package com.example.mekanismmagic.integration.mekextras;

import com.example.mekanismmagic.integration.ContentIntegrationModule;
import com.example.mekanismmagic.integration.ModCompatibility;

import net.neoforged.bus.api.IEventBus;

/**
 * Mekanism Extras integration: the extra tiers of the spirit factory, and of the imbuement factory
 * while Ars Nouveau is loaded. (The extra nature altar factory tiers come with the Nature's Aura
 * module.)
 */
public final class MekanismExtrasContentModule implements ContentIntegrationModule {
    public static final MekanismExtrasContentModule INSTANCE = new MekanismExtrasContentModule();

    private boolean registered;

    private MekanismExtrasContentModule() {
    }

    @Override
    public String modId() {
        return "mekextras";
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
        MekanismExtrasSpiritFactories.register(modBus);
        if (ModCompatibility.arsNouveauLoaded()) {
            MekanismExtrasImbuementFactories.register(modBus);
        }
        registered = true;
    }
}
