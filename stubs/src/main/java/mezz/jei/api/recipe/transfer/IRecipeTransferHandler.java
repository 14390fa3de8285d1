// Stand-in for JEI's IRecipeTransferHandler: only the members this mod calls.
package mezz.jei.api.recipe.transfer;

public interface IRecipeTransferHandler<T0, T1> {
}
