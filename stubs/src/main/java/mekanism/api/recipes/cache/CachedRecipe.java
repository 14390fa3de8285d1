// Stand-in for Mekanism's CachedRecipe: only the members this mod calls.
package mekanism.api.recipes.cache;

public class CachedRecipe<T> {
    public static class OperationTracker {
        public static class RecipeError {
        }
    }
}
