// Stand-in for JEI's IRecipeManager: only the members this mod calls.
package mezz.jei.api.recipe;

public interface IRecipeManager {
}
