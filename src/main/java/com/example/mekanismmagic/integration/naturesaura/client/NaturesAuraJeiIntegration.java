/*
 * Registers the mod's Nature's Aura recipe views with JEI. It defines five recipe types and adds
 * one display category per type. It tells JEI how to tell apart variants of two items, fills each
 * type from data read off the client world, and links processor and factory blocks to the types as
 * catalysts. The static RecipeType constants are the shared keys: the categories built in
 * registerCategories must report the same types that registerRecipes and registerCatalysts use, or
 * JEI cannot match recipes and catalysts to a category.
 */
package com.example.mekanismmagic.integration.naturesaura.client;

import com.example.mekanismmagic.integration.naturesaura.AnimalSpawnerRecipeBridge;
import com.example.mekanismmagic.integration.naturesaura.NatureAuraFuelCatalog;
import com.example.mekanismmagic.integration.naturesaura.NatureAuraRecipeBridge;
import com.example.mekanismmagic.integration.naturesaura.NatureAuraRecipeScanner;
import com.example.mekanismmagic.integration.naturesaura.NaturesAuraRegistries;
import com.example.mekanismmagic.integration.naturesaura.OfferingRecipeBridge;
import com.example.mekanismmagic.integration.naturesaura.TreeRitualRecipeBridge;

import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;
import mezz.jei.api.registration.ISubtypeRegistration;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

/**
 * Static holder only; the private constructor keeps it from being instantiated.
 */
public final class NaturesAuraJeiIntegration {
    /**
     * Each type pairs a namespaced id with the view class JEI hands to its category; the ids reuse
     * the paths of the matching recipe viewer types in NaturesAuraRecipeViewerTypes.
     */
    public static final RecipeType<NatureAuraFuelCatalog.Fuel> AURA_FUEL_TYPE = RecipeType.create("mekanism_magic", "aura_fuel", NatureAuraFuelCatalog.Fuel.class);
    public static final RecipeType<TreeRitualRecipeBridge.TreeRitualRecipeView> TREE_RITUAL_TYPE =
            RecipeType.create("mekanism_magic", "tree_ritual", TreeRitualRecipeBridge.TreeRitualRecipeView.class);
    public static final RecipeType<AnimalSpawnerRecipeBridge.AnimalSpawnerRecipeView> ANIMAL_SPAWNER_TYPE =
            RecipeType.create("mekanism_magic", "animal_spawner", AnimalSpawnerRecipeBridge.AnimalSpawnerRecipeView.class);
    public static final RecipeType<OfferingRecipeBridge.OfferingRecipeView> OFFERING_TYPE =
            RecipeType.create("mekanism_magic", "offering", OfferingRecipeBridge.OfferingRecipeView.class);
    public static final RecipeType<NatureAuraRecipeBridge.AltarRecipeView> NATURE_ALTAR_RECIPE_TYPE =
            RecipeType.create("mekanism_magic", "nature_altar", NatureAuraRecipeBridge.AltarRecipeView.class);

    private NaturesAuraJeiIntegration() {
    }

    /**
     * Every category gets the JEI gui helper; OfferingJeiCategory and TreeRitualJeiCategory build
     * their drawable icon from it and pass the matching type constant to their base class.
     */
    public static void registerCategories(IRecipeCategoryRegistration registration) {
        registration.addRecipeCategories(new AuraFuelJeiCategory(registration.getJeiHelpers().getGuiHelper()));
        registration.addRecipeCategories(new NatureAltarJeiCategory(registration.getJeiHelpers().getGuiHelper()));
        registration.addRecipeCategories(new OfferingJeiCategory(registration.getJeiHelpers().getGuiHelper()));
        registration.addRecipeCategories(new TreeRitualJeiCategory(registration.getJeiHelpers().getGuiHelper()),
                new AnimalSpawnerJeiCategory(registration.getJeiHelpers().getGuiHelper()));
    }

    /**
     * Without an interpreter JEI treats all stacks of an item as one ingredient; these two let
     * stacks of the spawn egg and the altar context item that differ in their data show as
     * separate entries.
     */
    public static void registerSubtypes(ISubtypeRegistration registration) {
        registration.registerSubtypeInterpreter(NaturesAuraRegistries.ANIMAL_SPAWN_EGG.get(), AnimalSpawnEggSubtypeInterpreter.INSTANCE);
        registration.registerSubtypeInterpreter(NaturesAuraRegistries.NATURE_ALTAR_CONTEXT_ITEM.get(), NatureAltarContextSubtypeInterpreter.INSTANCE);
    }

    /**
     * Recipes are read from the client's current level, so they reflect the registries and recipe
     * manager the client holds; with no level loaded the method returns early and all five types
     * stay empty.
     */
    public static void registerRecipes(IRecipeRegistration registration) {
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null) {
            return;
        }
        // Fuels come from registry data, while the other four lists are scanned out of the recipe
        // manager by their bridge or scanner classes.
        registration.addRecipes(AURA_FUEL_TYPE, NatureAuraFuelCatalog.displayFuels(level.registryAccess()));
        registration.addRecipes(NATURE_ALTAR_RECIPE_TYPE, NatureAuraRecipeScanner.scan(level.getRecipeManager()));
        registration.addRecipes(OFFERING_TYPE, NatureAuraRecipeScanner.scanOfferings(level.getRecipeManager()));
        registration.addRecipes(TREE_RITUAL_TYPE, TreeRitualRecipeBridge.scan(level.getRecipeManager()));
        registration.addRecipes(ANIMAL_SPAWNER_TYPE, AnimalSpawnerRecipeBridge.scan(level.getRecipeManager()));
    }

    /**
     * Each block or item added here is shown as a machine that runs the given type; the nature
     * altar type gets the processor plus every factory tier.
     */
    public static void registerCatalysts(IRecipeCatalystRegistration registration) {
        registration.addRecipeCatalyst(NaturesAuraRegistries.AURA_FUEL_GENERATOR_BLOCK, AURA_FUEL_TYPE);
        registration.addRecipeCatalyst(NaturesAuraRegistries.TREE_RITUAL_PROCESSOR_BLOCK, TREE_RITUAL_TYPE);
        registration.addRecipeCatalyst(NaturesAuraRegistries.ANIMAL_SPAWNER_PROCESSOR_BLOCK, ANIMAL_SPAWNER_TYPE);
        registration.addRecipeCatalyst(NaturesAuraRegistries.OFFERING_PROCESSOR_BLOCK, OFFERING_TYPE);
        registration.addRecipeCatalyst(NaturesAuraRegistries.NATURE_ALTAR_PROCESSOR_BLOCK.asItem(), NATURE_ALTAR_RECIPE_TYPE);
        registration.addRecipeCatalyst(NaturesAuraRegistries.BASIC_NATURE_ALTAR_FACTORY_BLOCK.asItem(), NATURE_ALTAR_RECIPE_TYPE);
        registration.addRecipeCatalyst(NaturesAuraRegistries.ADVANCED_NATURE_ALTAR_FACTORY_BLOCK.asItem(), NATURE_ALTAR_RECIPE_TYPE);
        registration.addRecipeCatalyst(NaturesAuraRegistries.ELITE_NATURE_ALTAR_FACTORY_BLOCK.asItem(), NATURE_ALTAR_RECIPE_TYPE);
        registration.addRecipeCatalyst(NaturesAuraRegistries.ULTIMATE_NATURE_ALTAR_FACTORY_BLOCK.asItem(), NATURE_ALTAR_RECIPE_TYPE);
        // Higher factory tiers are only registered as catalysts when their items exist.
        for (String tier : java.util.List.of("absolute", "supreme", "cosmic", "infinite")) {
            // Ids follow the pattern tier plus "_nature_altar_factory", e.g. "cosmic" gives
            // mekanism_magic:cosmic_nature_altar_factory.
            ResourceLocation id = ResourceLocation.fromNamespaceAndPath("mekanism_magic", tier + "_nature_altar_factory");
            Item item = BuiltInRegistries.ITEM.get(id);
            // The item registry returns air for an unknown id instead of null, so air here means
            // that tier is not registered and no catalyst is added.
            if (item != Items.AIR) {
                registration.addRecipeCatalyst(item, NATURE_ALTAR_RECIPE_TYPE);
            }
        }
    }
}
