// Stand-in for Mekanism's FactoryRecipeCacheLookupMonitor: only the members this mod calls.
package mekanism.common.recipe.lookup.monitor;

import mekanism.api.recipes.cache.CachedRecipe;
import mekanism.common.tile.factory.TileEntityFactory;

/**
 * One factory lane's recipe cache: it looks the lane's recipe up again after a change and pauses
 * the lookup while the lane has nothing to make.
 */
public class FactoryRecipeCacheLookupMonitor<RECIPE> {
    private final TileEntityFactory<RECIPE> factory;
    private final int cacheIndex;
    private CachedRecipe<RECIPE> cachedRecipe;
    private boolean paused;

    public FactoryRecipeCacheLookupMonitor(TileEntityFactory<RECIPE> factory, int cacheIndex) {
        this.factory = factory;
        this.cacheIndex = cacheIndex;
    }

    /** Something the lane depends on changed: drop the cached recipe and look again. */
    public void onChange() {
        cachedRecipe = null;
        paused = false;
    }

    public void unpause() {
        paused = false;
    }

    /** One tick of the lane; returns whether a recipe ran. */
    public boolean updateAndProcess() {
        if (cachedRecipe != null && !factory.isCachedRecipeStillValid(cachedRecipe, cacheIndex)) {
            cachedRecipe = null;
        }
        if (cachedRecipe == null && !paused) {
            RECIPE recipe = factory.getRecipe(cacheIndex);
            if (recipe == null) {
                paused = true;
            } else {
                cachedRecipe = factory.createNewCachedRecipe(recipe, cacheIndex);
                cachedRecipe.loadSavedOperatingTicks(factory.progress[cacheIndex]);
            }
        }
        if (cachedRecipe == null) {
            factory.setActiveState(false, cacheIndex);
            return false;
        }
        cachedRecipe.process();
        return true;
    }
}
