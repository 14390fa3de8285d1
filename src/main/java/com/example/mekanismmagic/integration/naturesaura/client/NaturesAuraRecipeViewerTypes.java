/*
 * Declares the five recipe viewer types, one per Nature's Aura machine, that the mod's machine
 * screens use to link to their recipes. Each is a MagicRecipeViewerType built from an id, a
 * translated title, the machine's block, the view class, a boolean flag, a width and height, and a
 * trailing list of blocks. Their ids, titles and sizes mirror the JEI types and categories, so
 * both describe the same recipes. OfferingProcessorScreen, for one, returns OFFERING from
 * recipeViewerTypes.
 */
package com.example.mekanismmagic.integration.naturesaura.client;

import com.example.mekanismmagic.client.MagicRecipeViewerType;
import com.example.mekanismmagic.integration.naturesaura.AnimalSpawnerRecipeBridge;
import com.example.mekanismmagic.integration.naturesaura.NatureAuraFuelCatalog;
import com.example.mekanismmagic.integration.naturesaura.NatureAuraRecipeBridge;
import com.example.mekanismmagic.integration.naturesaura.NaturesAuraRegistries;
import com.example.mekanismmagic.integration.naturesaura.OfferingRecipeBridge;
import com.example.mekanismmagic.integration.naturesaura.TreeRitualRecipeBridge;

import mekanism.client.recipe_viewer.type.IRecipeViewerRecipeType;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public final class NaturesAuraRecipeViewerTypes {
    /**
     * 166 by 82 is the area given for the aura fuel panel; the generator block is both the leading
     * block and the only trailing one.
     */
    public static final IRecipeViewerRecipeType<NatureAuraFuelCatalog.Fuel> AURA_FUEL = new MagicRecipeViewerType<>(
            ResourceLocation.fromNamespaceAndPath("mekanism_magic", "aura_fuel"),
            Component.translatable("jei.mekanism_magic.aura_fuel"),
            NaturesAuraRegistries.AURA_FUEL_GENERATOR_BLOCK,
            NatureAuraFuelCatalog.Fuel.class,
            false,
            166,
            82,
            NaturesAuraRegistries.AURA_FUEL_GENERATOR_BLOCK
    );
    /**
     * Tree ritual and animal spawner share a 178 by 96 area, the same size TreeRitualJeiCategory
     * passes to JEI, so the two layouts line up.
     */
    public static final IRecipeViewerRecipeType<TreeRitualRecipeBridge.TreeRitualRecipeView> TREE_RITUAL = new MagicRecipeViewerType<>(
            ResourceLocation.fromNamespaceAndPath("mekanism_magic", "tree_ritual"),
            Component.translatable("jei.mekanism_magic.tree_ritual"),
            NaturesAuraRegistries.TREE_RITUAL_PROCESSOR_BLOCK,
            TreeRitualRecipeBridge.TreeRitualRecipeView.class,
            false,
            178,
            96,
            NaturesAuraRegistries.TREE_RITUAL_PROCESSOR_BLOCK
    );
    public static final IRecipeViewerRecipeType<AnimalSpawnerRecipeBridge.AnimalSpawnerRecipeView> ANIMAL_SPAWNER = new MagicRecipeViewerType<>(
            ResourceLocation.fromNamespaceAndPath("mekanism_magic", "animal_spawner"),
            Component.translatable("jei.mekanism_magic.animal_spawner"),
            NaturesAuraRegistries.ANIMAL_SPAWNER_PROCESSOR_BLOCK,
            AnimalSpawnerRecipeBridge.AnimalSpawnerRecipeView.class,
            false,
            178,
            96,
            NaturesAuraRegistries.ANIMAL_SPAWNER_PROCESSOR_BLOCK
    );
    /**
     * 150 by 76 matches the size OfferingJeiCategory gives its JEI category.
     */
    public static final IRecipeViewerRecipeType<OfferingRecipeBridge.OfferingRecipeView> OFFERING = new MagicRecipeViewerType<>(
            ResourceLocation.fromNamespaceAndPath("mekanism_magic", "offering"),
            Component.translatable("jei.mekanism_magic.offering"),
            NaturesAuraRegistries.OFFERING_PROCESSOR_BLOCK,
            OfferingRecipeBridge.OfferingRecipeView.class,
            false,
            150,
            76,
            NaturesAuraRegistries.OFFERING_PROCESSOR_BLOCK
    );
    /**
     * The trailing list holds the processor and the four fixed factory tiers, the same set
     * registered unconditionally as JEI catalysts. The absolute, supreme, cosmic and infinite
     * tiers, which JEI adds only when present, are not listed here.
     */
    public static final IRecipeViewerRecipeType<NatureAuraRecipeBridge.AltarRecipeView> NATURE_ALTAR = new MagicRecipeViewerType<>(
            ResourceLocation.fromNamespaceAndPath("mekanism_magic", "nature_altar"),
            Component.translatable("jei.mekanism_magic.nature_altar"),
            NaturesAuraRegistries.NATURE_ALTAR_PROCESSOR_BLOCK,
            NatureAuraRecipeBridge.AltarRecipeView.class,
            false,
            150,
            76,
            NaturesAuraRegistries.NATURE_ALTAR_PROCESSOR_BLOCK,
            NaturesAuraRegistries.BASIC_NATURE_ALTAR_FACTORY_BLOCK,
            NaturesAuraRegistries.ADVANCED_NATURE_ALTAR_FACTORY_BLOCK,
            NaturesAuraRegistries.ELITE_NATURE_ALTAR_FACTORY_BLOCK,
            NaturesAuraRegistries.ULTIMATE_NATURE_ALTAR_FACTORY_BLOCK
    );

    private NaturesAuraRecipeViewerTypes() {
    }
}
