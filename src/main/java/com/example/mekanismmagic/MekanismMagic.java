/*
 * Wires every registry of the mod onto the mod event bus when the loader builds the mod. The
 * condition codec register gets its entry in a static block and is attached first. Then come the
 * upgrade registry, the native machine registers and the magic pipes, before any integration
 * module adds content that may refer to them. Each module in MODULES registers only if its mod is
 * present, and only after its compatibility check. The client config and client setup follow last,
 * and only on the client.
 */
package com.example.mekanismmagic;

import com.example.mekanismmagic.client.MekanismMagicClient;
import com.example.mekanismmagic.config.MagicClientConfig;
import com.example.mekanismmagic.integration.ContentIntegrationModule;
import com.example.mekanismmagic.integration.IntegrationAbiVerifier;
import com.example.mekanismmagic.integration.ae2.Ae2ContentModule;
import com.example.mekanismmagic.integration.arsnouveau.ArsNouveauContentModule;
import com.example.mekanismmagic.integration.common.network.MagicPipeRegistries;
import com.example.mekanismmagic.integration.forbiddenarcanus.ForbiddenArcanusContentModule;
import com.example.mekanismmagic.integration.forbiddenarcanus.ForbiddenArcanusEnabledCondition;
import com.example.mekanismmagic.integration.mekextras.MekanismExtrasContentModule;
import com.example.mekanismmagic.integration.naturesaura.NaturesAuraContentModule;
import com.example.mekanismmagic.upgrade.MagicUpgrades;

import com.mojang.logging.LogUtils;
import com.mojang.serialization.MapCodec;

import java.util.List;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.common.conditions.ICondition;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

import org.slf4j.Logger;

/** The mod's start: the loader constructs it with the mod event bus. */
@Mod(MekanismMagic.MODID)
public final class MekanismMagic {

    public static final String MODID = "mekanism_magic";
    public static Logger LOGGER = LogUtils.getLogger();

    /** Every optional integration, in the order the loader registers them. */
    public static final List<ContentIntegrationModule> MODULES = List.of(NaturesAuraContentModule.INSTANCE,
            ForbiddenArcanusContentModule.INSTANCE,
            ArsNouveauContentModule.INSTANCE,
            MekanismExtrasContentModule.INSTANCE,
            Ae2ContentModule.INSTANCE);

    /** The data-load condition types: the Forbidden & Arcanus one passes while that integration is enabled. */
    private static final DeferredRegister<MapCodec<? extends ICondition>> CONDITION_CODECS =
            DeferredRegister.create(NeoForgeRegistries.Keys.CONDITION_CODECS, MODID);

    static {
        // Runs at class load, so the entry is queued before the constructor attaches the register
        // to the bus. Data files name this condition type forbidden_arcanus_enabled in the
        // mekanism_magic namespace.
        CONDITION_CODECS.register("forbidden_arcanus_enabled", () -> ForbiddenArcanusEnabledCondition.CODEC);
    }

    public MekanismMagic(IEventBus modBus, ModContainer container) {
        CONDITION_CODECS.register(modBus);
        // The mod's own registries come first, so integration content can use them.
        MagicUpgrades.register();
        NativeMekanismRegistries.register(modBus);
        // The magic source pipes carry every integration's resources, so they exist with any set.
        MagicPipeRegistries.register(modBus);
        for (ContentIntegrationModule module : MODULES) {
            if (module.isLoaded()) {
                // The compatibility check for the module's mod id comes before any of its content
                // is handed to the bus.
                IntegrationAbiVerifier.requireCompatible(module.modId());
                module.register(modBus);
            }
        }
        // The screens, renderers and item colours exist only on the client.
        if (FMLEnvironment.dist.isClient()) {
            // Only on the client distribution; a dedicated server never registers this config or
            // runs the client setup.
            container.registerConfig(ModConfig.Type.CLIENT, MagicClientConfig.SPEC);
            MekanismMagicClient.register(modBus);
        }
    }
}
