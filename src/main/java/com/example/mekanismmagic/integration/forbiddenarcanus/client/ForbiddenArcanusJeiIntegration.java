/*
 * Registers three JEI recipe categories and their catalyst blocks, and keeps the clibano and forge
 * displays that JEI shows in step with the client's synced recipe manager. registerRecipes
 * publishes a first snapshot when JEI loads; later, onRuntimeAvailable and onRecipesUpdated queue
 * a refresh on the Minecraft client thread, which reads a snapshot through currentSnapshot and
 * hides or adds only the displays that differ from the published ones. The state-changing entry
 * points are synchronized on the class. The cached fields hold the last snapshot read and the
 * manager and registry access it came from, while the published fields record what JEI currently
 * shows. clearClientState runs when the runtime is lost or the client disconnects; it resets all
 * of this and bumps a generation counter so that refreshes queued earlier do nothing.
 */
package com.example.mekanismmagic.integration.forbiddenarcanus.client;

import com.example.mekanismmagic.integration.ModCompatibility;
import com.example.mekanismmagic.integration.forbiddenarcanus.EssencePreparationDisplay;
import com.example.mekanismmagic.integration.forbiddenarcanus.ForbiddenArcanusRegistries;
import com.example.mekanismmagic.integration.forbiddenarcanus.ForbiddenRecipeDisplayCatalog;

import java.util.List;
import java.util.function.Function;

import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.IRecipeManager;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;
import mezz.jei.api.runtime.IJeiRuntime;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeManager;

/**
 * Synchronizes client-visible recipe state with the optional JEI runtime.
 */
public final class ForbiddenArcanusJeiIntegration {
    public static final RecipeType<ForbiddenRecipeDisplayCatalog.ClibanoDisplay> CLIBANO_TYPE =
            RecipeType.create("mekanism_magic", "clibano_processing", ForbiddenRecipeDisplayCatalog.ClibanoDisplay.class);
    public static final RecipeType<ForbiddenRecipeDisplayCatalog.RitualDisplay> HEPHAESTUS_FORGE_TYPE =
            RecipeType.create("mekanism_magic", "hephaestus_forge_processing", ForbiddenRecipeDisplayCatalog.RitualDisplay.class);
    public static final RecipeType<EssencePreparationDisplay> ESSENCE_CONDENSER_TYPE =
            RecipeType.create("mekanism_magic", "essence_condensing", EssencePreparationDisplay.class);

    /**
     * Null until onRuntimeAvailable; while it is null, refresh requests are dropped and
     * isItemVisible treats every item as visible.
     */
    private static IJeiRuntime runtime;
    /**
     * Manager last passed to onRecipesUpdated; currentSnapshot refuses to read a level whose
     * manager is a different instance.
     */
    private static RecipeManager latestSyncedManager;
    /**
     * Together with cachedRegistries, the identity key for cachedSnapshot; a new manager or
     * registry access instance forces a re-read.
     */
    private static RecipeManager cachedManager;
    private static RegistryAccess cachedRegistries;
    /**
     * Source of the snapshot JEI currently shows; comparing it with the cached pair decides
     * between diffing and replacing everything.
     */
    private static RecipeManager publishedManager;
    private static RegistryAccess publishedRegistries;
    private static ForbiddenRecipeDisplayCatalog.DisplaySnapshot cachedSnapshot;
    private static ForbiddenRecipeDisplayCatalog.DisplaySnapshot publishedSnapshot;
    /**
     * The display objects last handed to JEI, which serve as the baseline for the next diff and
     * the instances passed to hideRecipes.
     */
    private static List<ForbiddenRecipeDisplayCatalog.ClibanoDisplay> registeredClibano = List.of();
    private static List<ForbiddenRecipeDisplayCatalog.RitualDisplay> registeredRituals = List.of();
    /**
     * Collapses repeated requests into one pending task, which reads the newest state when it
     * runs.
     */
    private static boolean refreshQueued;
    /**
     * Incremented only by clearClientState; a queued task that sees a different value exits
     * without touching state.
     */
    private static long lifecycleGeneration;

    private ForbiddenArcanusJeiIntegration() {
    }

    public static void registerCategories(final IRecipeCategoryRegistration registration) {
        if (!enabled()) {
            return;
        }
        IGuiHelper helper = registration.getJeiHelpers().getGuiHelper();
        registration.addRecipeCategories(new IRecipeCategory[]{new ClibanoJeiCategory(helper),
                new HephaestusForgeJeiCategory(helper)});
        registration.addRecipeCategories(new IRecipeCategory[]{new EssencePreparationJeiCategory(helper)});
    }

    public static void registerCatalysts(final IRecipeCatalystRegistration registration) {
        if (!enabled()) {
            return;
        }
        registration.addRecipeCatalyst(ForbiddenArcanusRegistries.CLIBANO_PROCESSOR_BLOCK.asItem(), CLIBANO_TYPE);
        registration.addRecipeCatalyst(ForbiddenArcanusRegistries.HEPHAESTUS_FORGE_PROCESSOR_BLOCK.asItem(), HEPHAESTUS_FORGE_TYPE);
        registration.addRecipeCatalyst(ForbiddenArcanusRegistries.ESSENCE_CONDENSER_BLOCK.asItem(), ESSENCE_CONDENSER_TYPE);
    }

    /**
     * Registers the essence recipes and, when a client level is available, the current
     * snapshot of forbidden recipe displays.
     */
    public static synchronized void registerRecipes(final IRecipeRegistration registration) {
        if (!enabled()) {
            return;
        }
        // Essence recipes come from EssencePreparationDisplay.recipes() and do not depend on a
        // level, so they are registered even when the snapshot is null.
        registration.addRecipes(ESSENCE_CONDENSER_TYPE, EssencePreparationDisplay.recipes());
        ForbiddenRecipeDisplayCatalog.DisplaySnapshot snapshot = currentSnapshot();
        if (snapshot == null) {
            return;
        }
        // The copies become the baseline that refreshRuntime later diffs against.
        registeredClibano = List.copyOf(snapshot.clibano());
        registeredRituals = List.copyOf(snapshot.rituals());
        if (!registeredClibano.isEmpty()) {
            registration.addRecipes(CLIBANO_TYPE, registeredClibano);
        }
        if (!registeredRituals.isEmpty()) {
            registration.addRecipes(HEPHAESTUS_FORGE_TYPE, registeredRituals);
        }
        // Recording the published snapshot lets a later refresh skip work when currentSnapshot
        // still returns this same object.
        publishedSnapshot = snapshot;
        publishedManager = cachedManager;
        publishedRegistries = cachedRegistries;
    }

    public static synchronized void onRuntimeAvailable(final IJeiRuntime jeiRuntime) {
        if (!enabled()) {
            return;
        }
        runtime = jeiRuntime;
        // Picks up recipes that were synced or changed after registerRecipes ran.
        requestRuntimeRefresh();
    }

    public static synchronized void onRuntimeUnavailable() {
        clearClientState();
    }

    public static synchronized void onClientDisconnected() {
        clearClientState();
    }

    public static synchronized void onRecipesUpdated(final RecipeManager manager) {
        if (!enabled()) {
            return;
        }
        latestSyncedManager = manager;
        // Nulling cachedManager makes the next currentSnapshot re-read, even when the level keeps
        // the same manager instance.
        cachedManager = null;
        cachedRegistries = null;
        cachedSnapshot = null;
        requestRuntimeRefresh();
    }

    private static void requestRuntimeRefresh() {
        // With no runtime there is nothing to update; if a task is already queued, it will see the
        // latest state anyway.
        if (runtime == null || refreshQueued) {
            return;
        }
        refreshQueued = true;
        long generation = lifecycleGeneration;
        // The task runs later on the client thread, so it takes the class lock again and checks
        // the captured generation first.
        Minecraft.getInstance().execute(() -> {
            synchronized (ForbiddenArcanusJeiIntegration.class) {
                if (generation != lifecycleGeneration) {
                    return;
                }
                // Clearing the flag before refreshing lets requests made during or after this
                // refresh queue another one.
                refreshQueued = false;
                refreshRuntime();
            }
        });
    }

    private static void refreshRuntime() {
        if (runtime == null || !enabled()) {
            return;
        }
        ForbiddenRecipeDisplayCatalog.DisplaySnapshot snapshot = currentSnapshot();
        // Identity comparison: currentSnapshot returns the same cached object until the cache is
        // invalidated, so an unchanged source costs no JEI calls.
        if (snapshot == null || snapshot == publishedSnapshot) {
            return;
        }
        IRecipeManager recipes = runtime.getRecipeManager();
        // True when the new snapshot came from the same manager and registry access instances as
        // the published one; only then are recipe IDs diffed.
        boolean sameOwner = publishedManager == cachedManager && publishedRegistries == cachedRegistries;
        registeredClibano = reconcile(recipes, CLIBANO_TYPE, registeredClibano, snapshot.clibano(),
                display -> display.recipe().id(), ForbiddenRecipeDisplayCatalog.ClibanoDisplay::signature,
                sameOwner);
        registeredRituals = reconcile(recipes, HEPHAESTUS_FORGE_TYPE, registeredRituals, snapshot.rituals(),
                display -> display.recipe().id(), ForbiddenRecipeDisplayCatalog.RitualDisplay::signature,
                sameOwner);
        publishedSnapshot = snapshot;
        publishedManager = cachedManager;
        publishedRegistries = cachedRegistries;
    }

    /**
     * Applies one category's change to JEI and returns the new registered list. For example,
     * previous [A sig1] and fresh [A sig2] give removed [old A] and added [new A]: old A is
     * hidden, then new A is added and unhidden.
     */
    private static <T> List<T> reconcile(
            final IRecipeManager manager,
            final RecipeType<T> type,
            final List<T> previous,
            final List<T> fresh,
            final Function<T, ResourceLocation> id,
            final Function<T, String> signature,
            final boolean sameOwner) {
        ForbiddenJeiRecipeReconciler.Change<T> changes = sameOwner
                // A different manager or registry access replaces everything instead of diffing.
                ? ForbiddenJeiRecipeReconciler.reconcile(previous, fresh, id, signature)
                : new ForbiddenJeiRecipeReconciler.Change<>(fresh, fresh, previous);
        if (!changes.removed().isEmpty()) {
            manager.hideRecipes(type, changes.removed());
        }
        if (!changes.added().isEmpty()) {
            manager.addRecipes(type, changes.added());
            // Make sure every newly added recipe is visible.
            manager.unhideRecipes(type, changes.added());
        }
        return changes.registered();
    }

    /**
     * Returns null when there is no client level, or when the level's manager is not the latest
     * synced one. Otherwise it reuses the cached snapshot if both the manager and registry access
     * instances match, and reads a new one through ForbiddenRecipeDisplayCatalog.read if they do
     * not.
     */
    private static ForbiddenRecipeDisplayCatalog.DisplaySnapshot currentSnapshot() {
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null) {
            return null;
        }
        RecipeManager manager = level.getRecipeManager();
        // A null latestSyncedManager (no update received since the last clear) accepts whatever
        // manager the level has.
        if (latestSyncedManager != null && manager != latestSyncedManager) {
            return null;
        }
        RegistryAccess registries = level.registryAccess();
        if (cachedSnapshot == null || cachedManager != manager || cachedRegistries != registries) {
            ForbiddenRecipeDisplayCatalog.DisplaySnapshot fresh = ForbiddenRecipeDisplayCatalog.read(manager, registries);
            cachedManager = manager;
            cachedRegistries = registries;
            cachedSnapshot = fresh;
        }
        return cachedSnapshot;
    }

    private static void clearClientState() {
        runtime = null;
        latestSyncedManager = null;
        cachedManager = null;
        cachedRegistries = null;
        publishedManager = null;
        publishedRegistries = null;
        cachedSnapshot = null;
        publishedSnapshot = null;
        registeredClibano = List.of();
        registeredRituals = List.of();
        refreshQueued = false;
        // Invalidates refreshes that were queued before this point.
        lifecycleGeneration++;
    }

    /**
     * Both the integration setting and a loaded JEI mod are required; every public entry point
     * except the disconnect and unavailable hooks checks this.
     */
    private static boolean enabled() {
        return ModCompatibility.forbiddenArcanusIntegrationEnabled() && ModCompatibility.loaded("jei");
    }

    /**
     * Package-private hook used by ForbiddenJeiCategory; without a runtime it reports items as
     * visible, so examples are still shown.
     */
    static boolean isItemVisible(final ItemStack stack) {
        return runtime == null || runtime.getJeiHelpers().getIngredientVisibility()
                .isIngredientVisible(VanillaTypes.ITEM_STACK, stack);
    }
}
