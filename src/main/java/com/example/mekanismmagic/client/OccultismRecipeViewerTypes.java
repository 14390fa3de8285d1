package com.example.mekanismmagic.client;

import com.example.mekanismmagic.NativeMekanismRegistries;
import com.klikli_dev.occultism.crafting.recipe.CrushingRecipe;
import com.klikli_dev.occultism.crafting.recipe.SpiritFireRecipe;

import mekanism.client.recipe_viewer.type.IRecipeViewerRecipeType;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/**
 * The recipe-viewer links of the spirit factory progress arrows: Occultism's own spirit fire and
 * crushing categories, the two recipe kinds the factories run. Occultism draws those categories,
 * so only their ids matter here; the sizes are left at 0.
 */
public final class OccultismRecipeViewerTypes {
    public static final IRecipeViewerRecipeType<SpiritFireRecipe> SPIRIT_FIRE = new MagicRecipeViewerType<>(
            ResourceLocation.fromNamespaceAndPath("occultism", "spirit_fire"), Component.translatable("jei.occultism.spirit_fire"),
            NativeMekanismRegistries.BASIC_SPIRIT_FACTORY_BLOCK, SpiritFireRecipe.class, true, 0, 0,
            NativeMekanismRegistries.BASIC_SPIRIT_FACTORY_BLOCK);
    public static final IRecipeViewerRecipeType<CrushingRecipe> CRUSHING = new MagicRecipeViewerType<>(
            ResourceLocation.fromNamespaceAndPath("occultism", "crushing"), Component.translatable("jei.occultism.crushing"),
            NativeMekanismRegistries.BASIC_SPIRIT_FACTORY_BLOCK, CrushingRecipe.class, true, 0, 0,
            NativeMekanismRegistries.BASIC_SPIRIT_FACTORY_BLOCK);

    private OccultismRecipeViewerTypes() {
    }

    /** A new array each call, as it is handed on as varargs. */
    public static IRecipeViewerRecipeType<?>[] spiritCategories() {
        return new IRecipeViewerRecipeType<?>[]{SPIRIT_FIRE, CRUSHING};
    }
}
