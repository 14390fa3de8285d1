// Stand-in for JEI's IRecipeTransferError: only the members this mod calls.
package mezz.jei.api.recipe.transfer;

public interface IRecipeTransferError {
}
