/*
 * Registers this mod's Mekanism Extras factory tiers on the mod bus, as one content module under
 * the key "mekextras".
 */
package com.example.mekanismmagic.integration.mekextras;

import com.example.mekanismmagic.integration.ModCompatibility;
import com.example.mekanismmagic.integration.RegisterOnceContentModule;

import net.neoforged.bus.api.IEventBus;

/**
 * Mekanism Extras integration: the extra tiers of the spirit factory, and of the imbuement factory
 * while Ars Nouveau is loaded. (The extra nature altar factory tiers come with the Nature's Aura
 * module.)
 */
public final class MekanismExtrasContentModule extends RegisterOnceContentModule {
    public static final MekanismExtrasContentModule INSTANCE = new MekanismExtrasContentModule();

    private MekanismExtrasContentModule() {
        super("mekextras");
    }

    @Override
    protected void registerContent(IEventBus modBus) {
        MekanismExtrasSpiritFactories.register(modBus);
        // MekanismExtrasImbuementFactories builds on Ars Nouveau classes, so it is not touched
        // unless that mod is loaded.
        if (ModCompatibility.arsNouveauLoaded()) {
            MekanismExtrasImbuementFactories.register(modBus);
        }
    }
}
