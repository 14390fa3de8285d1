// Stand-in for JEI's IRecipeSlotDrawable: only the members this mod calls.
package mezz.jei.api.gui.ingredient;

public interface IRecipeSlotDrawable {
}
