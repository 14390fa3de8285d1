// Stand-in for JEI's IRecipeSlotView: only the members this mod calls.
package mezz.jei.api.gui.ingredient;

public interface IRecipeSlotView {
}
