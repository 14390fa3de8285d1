// Stand-in for JEI's RecipeType: only the members this mod calls.
package mezz.jei.api.recipe;

public interface RecipeType<T> {
}
