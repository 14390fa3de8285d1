/*
 * Holds two constant recipe-viewer types that point spirit factory progress bars at Occultism
 * category ids, both typed to SpiritFactoryRecipe. spiritCategories packs them into an array in
 * the shape that NativeMagicMachineScreen's recipeViewerTypes hook returns.
 */
package com.example.mekanismmagic.client;

import com.example.mekanismmagic.NativeMekanismRegistries;
import com.example.mekanismmagic.integration.occultism.SpiritFactoryRecipe;

import mekanism.client.recipe_viewer.type.IRecipeViewerRecipeType;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/**
 * The recipe-viewer links of the spirit factory progress arrows: Occultism's own spirit fire and
 * crushing categories, the two recipe kinds the factories run (seen here through the factory's
 * recipe view, so nothing links against Occultism). Occultism registers those categories for
 * recipe holders, so these are holder types with their ids; Occultism draws them, so the sizes
 * are left at 0.
 */
public final class OccultismRecipeViewerTypes {
    /**
     * Arguments follow MagicRecipeViewerType's record order: id, name, icon, recipe class,
     * requiresHolder, width, height, then workstations. The basic spirit factory block fills both
     * the icon and the single workstation.
     */
    public static final IRecipeViewerRecipeType<SpiritFactoryRecipe> SPIRIT_FIRE = new MagicRecipeViewerType<>(
            ResourceLocation.fromNamespaceAndPath("occultism", "spirit_fire"), Component.translatable("jei.mekanism_magic.spirit_fire"),
            NativeMekanismRegistries.BASIC_SPIRIT_FACTORY_BLOCK, SpiritFactoryRecipe.class, true, 0, 0,
            NativeMekanismRegistries.BASIC_SPIRIT_FACTORY_BLOCK);
    /**
     * Identical to SPIRIT_FIRE except for the category id and translation key, so the same recipe
     * class links to two different Occultism categories.
     */
    public static final IRecipeViewerRecipeType<SpiritFactoryRecipe> CRUSHING = new MagicRecipeViewerType<>(
            ResourceLocation.fromNamespaceAndPath("occultism", "crushing"), Component.translatable("jei.mekanism_magic.crushing"),
            NativeMekanismRegistries.BASIC_SPIRIT_FACTORY_BLOCK, SpiritFactoryRecipe.class, true, 0, 0,
            NativeMekanismRegistries.BASIC_SPIRIT_FACTORY_BLOCK);

    private OccultismRecipeViewerTypes() {
    }

    /** A new array each call, as it is handed on as varargs. */
    public static IRecipeViewerRecipeType<?>[] spiritCategories() {
        return new IRecipeViewerRecipeType<?>[]{SPIRIT_FIRE, CRUSHING};
    }
}
