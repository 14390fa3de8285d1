package com.example.mekanismmagic.integration.jei;

import com.example.mekanismmagic.MekanismMagic;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;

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
}
