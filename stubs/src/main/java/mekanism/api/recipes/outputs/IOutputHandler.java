// Stand-in for Mekanism's IOutputHandler: only the members this mod calls.
package mekanism.api.recipes.outputs;

import mekanism.api.recipes.cache.CachedRecipe;

public interface IOutputHandler<OUTPUT> {
    void handleOutput(OUTPUT toOutput, int operations);

    void calculateOperationsCanSupport(CachedRecipe.OperationTracker tracker, OUTPUT toOutput);
}
