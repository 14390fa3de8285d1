/*
 * Forwards each JEI registration hook to the integration classes of installed mods, so the one
 * plugin that JEI finds through its @JeiPlugin annotation serves every supported mod. Each
 * Nature's Aura and Ars Nouveau call is guarded by a load check, while the Forbidden Arcanus calls
 * have none here. The AE2 transfer handlers need both AE2 and the mod whose recipes they encode.
 * Only Forbidden Arcanus takes part in the runtime hooks.
 */
package com.example.mekanismmagic.integration.jei;

import com.example.mekanismmagic.MekanismMagic;
import com.example.mekanismmagic.integration.ModCompatibility;
import com.example.mekanismmagic.integration.ae2.Ae2AddonMachineJeiTransfer;
import com.example.mekanismmagic.integration.ae2.Ae2NatureAltarJeiTransfer;
import com.example.mekanismmagic.integration.arsnouveau.client.ArsNouveauJeiIntegration;
import com.example.mekanismmagic.integration.forbiddenarcanus.client.ForbiddenArcanusJeiIntegration;
import com.example.mekanismmagic.integration.naturesaura.client.NaturesAuraJeiIntegration;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;
import mezz.jei.api.registration.IRecipeTransferRegistration;
import mezz.jei.api.registration.ISubtypeRegistration;
import mezz.jei.api.runtime.IJeiRuntime;

import net.minecraft.resources.ResourceLocation;

/**
 * The mod's JEI plugin. It holds no pages itself: each registration step is handed to the
 * integration classes of the mods that are installed.
 */
@JeiPlugin
public final class MekanismMagicJeiPlugin implements IModPlugin {
    /**
     * The identifier JEI keys this plugin by, in the mod's own namespace.
     */
    private static final ResourceLocation UID = ResourceLocation.fromNamespaceAndPath(MekanismMagic.MODID, "jei_plugin");

    @Override
    public ResourceLocation getPluginUid() {
        return UID;
    }

    @Override
    public void registerItemSubtypes(ISubtypeRegistration registration) {
        // Only the Nature's Aura integration registers subtypes.
        if (ModCompatibility.naturesAuraLoaded()) {
            NaturesAuraJeiIntegration.registerSubtypes(registration);
        }
    }

    @Override
    public void registerCategories(IRecipeCategoryRegistration registration) {
        // The guards keep an integration class from being called when its mod is absent; a
        // category has to be registered here for the recipes added in registerRecipes to have a
        // page.
        if (ModCompatibility.naturesAuraLoaded()) {
            NaturesAuraJeiIntegration.registerCategories(registration);
        }
        ForbiddenArcanusJeiIntegration.registerCategories(registration);
        if (ModCompatibility.arsNouveauLoaded()) {
            ArsNouveauJeiIntegration.registerCategories(registration);
        }
    }

    @Override
    public void registerRecipes(IRecipeRegistration registration) {
        if (ModCompatibility.naturesAuraLoaded()) {
            NaturesAuraJeiIntegration.registerRecipes(registration);
        }
        // Same three integrations and guards as registerCategories; keep the two lists in step,
        // since recipes of an unregistered category have nowhere to show.
        ForbiddenArcanusJeiIntegration.registerRecipes(registration);
        if (ModCompatibility.arsNouveauLoaded()) {
            ArsNouveauJeiIntegration.registerRecipes(registration);
        }
    }

    @Override
    public void registerRecipeTransferHandlers(IRecipeTransferRegistration registration) {
        // Recipes are encoded into AE2's pattern encoding terminal.
        if (ModCompatibility.loaded("ae2")) {
            // Each handler encodes one mod's recipes, so it is added only when AE2 and that mod
            // are both loaded; Ars Nouveau gets no handler here.
            if (ModCompatibility.naturesAuraLoaded()) {
                Ae2NatureAltarJeiTransfer.register(registration);
                Ae2AddonMachineJeiTransfer.registerNature(registration);
            }
            if (ModCompatibility.forbiddenArcanusLoaded()) {
                Ae2AddonMachineJeiTransfer.registerForbidden(registration);
            }
        }
    }

    @Override
    public void registerRecipeCatalysts(IRecipeCatalystRegistration registration) {
        if (ModCompatibility.naturesAuraLoaded()) {
            // Catalysts are the blocks JEI lists as able to make a category's recipes; the guards
            // again match registerCategories.
            NaturesAuraJeiIntegration.registerCatalysts(registration);
        }
        ForbiddenArcanusJeiIntegration.registerCatalysts(registration);
        if (ModCompatibility.arsNouveauLoaded()) {
            ArsNouveauJeiIntegration.registerCatalysts(registration);
        }
    }

    @Override
    public void onRuntimeAvailable(IJeiRuntime runtime) {
        // Forbidden Arcanus alone gets the runtime once JEI has it ready, and is told below when
        // it goes away.
        ForbiddenArcanusJeiIntegration.onRuntimeAvailable(runtime);
    }

    @Override
    public void onRuntimeUnavailable() {
        ForbiddenArcanusJeiIntegration.onRuntimeUnavailable();
    }
}
