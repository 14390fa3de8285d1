/*
 * Caches one catalog per RecipeManager, holding altar recipe views, offering recipe views, id
 * lookup maps, deduplicated catalyst item kinds and a version number. The first query for a
 * manager builds its catalog lazily, refresh rebuilds it, and every public accessor except
 * logCatalog is synchronized on the class. logCatalog goes through the synchronized scan and
 * scanOfferings. Callers can compare the version value to tell whether the catalog was rebuilt.
 */
package com.example.mekanismmagic.integration.naturesaura;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackLinkedSet;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeManager;

import org.slf4j.Logger;

public final class NatureAuraRecipeScanner {
    /**
     * Weak keys let a catalog be dropped once its manager is no longer referenced, for example
     * after a reload creates a new manager.
     */
    private static final Map<RecipeManager, Catalog> CATALOGS = new WeakHashMap<>();
    /**
     * Incremented once for each catalog built, so every catalog gets a version above zero. Zero is
     * returned only for a null manager. The counter is only touched inside synchronized paths.
     */
    private static long nextVersion;

    private NatureAuraRecipeScanner() {}

    public static synchronized List<NatureAuraRecipeBridge.AltarRecipeView> scan(RecipeManager manager) {
        if (manager == null) {
            return List.of();
        }
        return catalog(manager).recipes();
    }

    public static synchronized Optional<NatureAuraRecipeBridge.AltarRecipeView> find(
            RecipeManager manager,
            ResourceLocation id) {
        if (manager == null || id == null) {
            return Optional.empty();
        }
        return Optional.ofNullable(catalog(manager).byId().get(id));
    }

    public static synchronized long version(RecipeManager manager) {
        return manager == null ? 0L : catalog(manager).version();
    }

    /**
     * Stacks are copied so callers cannot change the cached kinds.
     */
    public static synchronized List<ItemStack> catalystKinds(RecipeManager manager) {
        return manager == null
                ? List.of()
                : catalog(manager).catalystKinds().stream().map(ItemStack::copy).toList();
    }

    public static synchronized int catalystKindCount(RecipeManager manager) {
        return manager == null ? 0 : catalog(manager).catalystKinds().size();
    }

    public static synchronized boolean hasOpaqueCatalyst(RecipeManager manager) {
        return manager != null && catalog(manager).opaqueCatalyst();
    }

    public static synchronized List<OfferingRecipeBridge.OfferingRecipeView> scanOfferings(
            RecipeManager manager) {
        return manager == null ? List.of() : catalog(manager).offerings();
    }

    public static synchronized Optional<OfferingRecipeBridge.OfferingRecipeView> findOffering(
            RecipeManager manager,
            ResourceLocation id) {
        if (manager == null || id == null) {
            return Optional.empty();
        }
        return Optional.ofNullable(catalog(manager).offeringsById().get(id));
    }

    /**
     * Rebuilds the catalog for the given manager, replacing any cached one.
     */
    public static synchronized void refresh(RecipeManager manager) {
        // A null manager is ignored. Each rebuild takes a new version number.
        if (manager != null) {
            CATALOGS.put(manager, createCatalog(manager));
        }
    }

    /**
     * Reading through scan means logging builds the catalog if it does not exist yet.
     */
    public static void logCatalog(MinecraftServer server, Logger logger) {
        List<NatureAuraRecipeBridge.AltarRecipeView> recipes = scan(server.getRecipeManager());
        long catalystRecipes = recipes.stream()
                .filter(NatureAuraRecipeBridge.AltarRecipeView::requiresCatalyst)
                .count();
        logger.info(
                "Nature's Aura recipe scan complete: {} altar recipes, {} with catalyst, {} without catalyst",
                recipes.size(),
                catalystRecipes,
                recipes.size() - catalystRecipes);
        logger.info(
                "Nature's Aura offering scan complete: {} offering recipes",
                scanOfferings(server.getRecipeManager()).size());
    }

    private static Catalog catalog(RecipeManager manager) {
        // WeakHashMap keeps a catalog lifetime-coupled to its source manager.
        return CATALOGS.computeIfAbsent(manager, NatureAuraRecipeScanner::createCatalog);
    }

    /**
     * Reads both recipe families and indexes them by id. A duplicate id in either family throws
     * rather than letting one recipe silently hide another.
     */
    private static Catalog createCatalog(RecipeManager manager) {
        List<NatureAuraRecipeBridge.AltarRecipeView> recipes =
                NatureAuraRecipeBridge.readAltarRecipes(manager);
        Map<ResourceLocation, NatureAuraRecipeBridge.AltarRecipeView> byId =
                new LinkedHashMap<>();
        for (NatureAuraRecipeBridge.AltarRecipeView recipe : recipes) {
            if (byId.put(recipe.id(), recipe) != null) {
                throw new IllegalStateException(
                        "Duplicate Nature's Aura altar recipe id " + recipe.id());
            }
        }
        List<ItemStack> catalystKinds = collectCatalystKinds(recipes);
        // Records whether any catalyst-requiring recipe uses a non-simple ingredient.
        boolean opaqueCatalyst = recipes.stream()
                .anyMatch(recipe -> recipe.requiresCatalyst() && !recipe.catalyst().isSimple());
        List<OfferingRecipeBridge.OfferingRecipeView> offerings =
                OfferingRecipeBridge.readRecipes(manager);
        Map<ResourceLocation, OfferingRecipeBridge.OfferingRecipeView> offeringsById =
                new LinkedHashMap<>();
        for (OfferingRecipeBridge.OfferingRecipeView recipe : offerings) {
            if (offeringsById.put(recipe.id(), recipe) != null) {
                throw new IllegalStateException(
                        "Duplicate Nature's Aura offering recipe id " + recipe.id());
            }
        }
        // Maps are copied into immutable form. The version is taken only after both reads have
        // finished.
        return new Catalog(
                recipes,
                Map.copyOf(byId),
                catalystKinds,
                opaqueCatalyst,
                offerings,
                Map.copyOf(offeringsById),
                ++nextVersion);
    }

    /**
     * Gathers every listed catalyst item, deduplicated by item type and components and stored with
     * a count of 1. Two recipes that both accept the same stack contribute one entry.
     */
    static List<ItemStack> collectCatalystKinds(
            List<NatureAuraRecipeBridge.AltarRecipeView> recipes) {
        Set<ItemStack> kinds = ItemStackLinkedSet.createTypeAndComponentsSet();
        for (NatureAuraRecipeBridge.AltarRecipeView recipe : recipes) {
            Ingredient catalyst = recipe.catalyst();
            // Empty catalysts and catalysts that list no items add nothing.
            if (catalyst.isEmpty() || catalyst.hasNoItems()) {
                continue;
            }
            for (ItemStack candidate : catalyst.getItems()) {
                // Listed items are kept only if the ingredient itself accepts them, so candidates
                // the ingredient rejects on test are left out.
                if (candidate != null
                        && !candidate.isEmpty()
                        && catalyst.test(candidate)) {
                    kinds.add(candidate.copyWithCount(1));
                }
            }
        }
        return List.copyOf(new ArrayList<>(kinds));
    }

    private record Catalog(
            List<NatureAuraRecipeBridge.AltarRecipeView> recipes,
            Map<ResourceLocation, NatureAuraRecipeBridge.AltarRecipeView> byId,
            List<ItemStack> catalystKinds,
            boolean opaqueCatalyst,
            List<OfferingRecipeBridge.OfferingRecipeView> offerings,
            Map<ResourceLocation, OfferingRecipeBridge.OfferingRecipeView> offeringsById,
            long version) {
    }
}
