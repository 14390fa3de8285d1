// Stand-in for JEI's IRecipeTransferError: only the members this mod calls.
package mezz.jei.api.recipe.transfer;

/** Why a transfer cannot happen; a handler returns null when it can. */
public interface IRecipeTransferError {
}
