package com.example.mekanismmagic;

import com.example.mekanismmagic.integration.ContentIntegrationModule;
import com.example.mekanismmagic.integration.IntegrationAbiVerifier;

import com.mojang.logging.LogUtils;

import java.util.List;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;

import org.slf4j.Logger;

/** The mod's start: the loader constructs it with the mod event bus. */
@Mod(MekanismMagic.MODID)
public final class MekanismMagic {

    public static final String MODID = "mekanism_magic";
    public static Logger LOGGER = LogUtils.getLogger();

    /** Every optional integration, in the order the loader registers them. */
    public static final List<ContentIntegrationModule> MODULES = List.of();

    public MekanismMagic(IEventBus modBus, ModContainer container) {
        for (ContentIntegrationModule module : MODULES) {
            if (module.isLoaded()) {
                IntegrationAbiVerifier.requireCompatible(module.modId());
                module.register(modBus);
            }
        }
    }
}
