package com.example.mekanismmagic.integration.jei;

import com.example.mekanismmagic.MekanismMagic;
import com.example.mekanismmagic.integration.ModCompatibility;
import com.example.mekanismmagic.integration.arsnouveau.client.ArsNouveauJeiIntegration;
import com.example.mekanismmagic.integration.forbiddenarcanus.client.ForbiddenArcanusJeiIntegration;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;
import mezz.jei.api.runtime.IJeiRuntime;

import net.minecraft.resources.ResourceLocation;

/**
 * The mod's JEI plugin. It holds no pages itself: each registration step is handed to the
 * integration classes of the mods that are installed.
 */
@JeiPlugin
public final class MekanismMagicJeiPlugin implements IModPlugin {
    private static final ResourceLocation UID = ResourceLocation.fromNamespaceAndPath(MekanismMagic.MODID, "jei_plugin");

    @Override
    public ResourceLocation getPluginUid() {
        return UID;
    }

    @Override
    public void registerCategories(IRecipeCategoryRegistration registration) {
        ForbiddenArcanusJeiIntegration.registerCategories(registration);
        if (ModCompatibility.arsNouveauLoaded()) {
            ArsNouveauJeiIntegration.registerCategories(registration);
        }
    }

    @Override
    public void registerRecipes(IRecipeRegistration registration) {
        ForbiddenArcanusJeiIntegration.registerRecipes(registration);
        if (ModCompatibility.arsNouveauLoaded()) {
            ArsNouveauJeiIntegration.registerRecipes(registration);
        }
    }

    @Override
    public void registerRecipeCatalysts(IRecipeCatalystRegistration registration) {
        ForbiddenArcanusJeiIntegration.registerCatalysts(registration);
        if (ModCompatibility.arsNouveauLoaded()) {
            ArsNouveauJeiIntegration.registerCatalysts(registration);
        }
    }

    @Override
    public void onRuntimeAvailable(IJeiRuntime runtime) {
        ForbiddenArcanusJeiIntegration.onRuntimeAvailable(runtime);
    }

    @Override
    public void onRuntimeUnavailable() {
        ForbiddenArcanusJeiIntegration.onRuntimeUnavailable();
    }
}
