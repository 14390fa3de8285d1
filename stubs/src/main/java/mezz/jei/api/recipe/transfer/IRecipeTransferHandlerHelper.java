// Stand-in for JEI's IRecipeTransferHandlerHelper: only the members this mod calls.
package mezz.jei.api.recipe.transfer;

public interface IRecipeTransferHandlerHelper {
}
