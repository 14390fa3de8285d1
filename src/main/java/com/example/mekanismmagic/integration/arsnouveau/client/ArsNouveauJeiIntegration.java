/*
 * Wires the enchanting apparatus processor into JEI through three static hooks that share one
 * recipe type. registerCategories adds the category that draws these recipes, registerRecipes
 * fills it with views built from the client level, and registerCatalysts marks the processor's
 * item as the machine for them.
 */
package com.example.mekanismmagic.integration.arsnouveau.client;

import com.example.mekanismmagic.integration.arsnouveau.ArsApparatusJeiData;
import com.example.mekanismmagic.integration.arsnouveau.ArsApparatusRecipeViews;
import com.example.mekanismmagic.integration.arsnouveau.ArsNouveauRegistries;

import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;

/**
 * Holds the JEI recipe type of the enchanting apparatus processor and the static hooks that
 * register its category, recipes and catalyst. It is never instantiated.
 */
public final class ArsNouveauJeiIntegration {
    /**
     * Category, recipes and catalyst all name this one type, which is how JEI links them; its id
     * is mekanism_magic:apparatus.
     */
    public static final RecipeType<ArsApparatusJeiData> APPARATUS_RECIPE_TYPE =
            RecipeType.create("mekanism_magic", "apparatus", ArsApparatusJeiData.class);

    private ArsNouveauJeiIntegration() {
    }

    public static void registerCategories(IRecipeCategoryRegistration registration) {
        registration.addRecipeCategories(new ArsApparatusJeiCategory(registration.getJeiHelpers().getGuiHelper()));
    }

    /**
     * Recipes are registered again after every reload, so the reagent examples cached per
     * enchantment are dropped first and rebuilt from the current registries.
     */
    public static void registerRecipes(IRecipeRegistration registration) {
        ArsApparatusJeiReagents.clear();
        ClientLevel level = Minecraft.getInstance().level;
        // With no client level, as before a world is joined, no recipes are added, though the
        // reagent cache has still been cleared.
        if (level == null) {
            return;
        }
        registration.addRecipes(APPARATUS_RECIPE_TYPE, ArsApparatusRecipeViews.recipes(level));
    }

    public static void registerCatalysts(IRecipeCatalystRegistration registration) {
        registration.addRecipeCatalyst(ArsNouveauRegistries.ENCHANTING_APPARATUS_PROCESSOR_BLOCK.asItem(), APPARATUS_RECIPE_TYPE);
    }
}
