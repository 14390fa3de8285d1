// Stand-in for JEI's IRecipeSlotDrawable: only the members this mod calls.
package mezz.jei.api.gui.ingredient;

import mezz.jei.api.gui.builder.IIngredientAcceptor;

public interface IRecipeSlotDrawable extends IRecipeSlotView {
    /** Replaces what the slot shows with the ingredients added to the returned acceptor. */
    IIngredientAcceptor<?> createDisplayOverrides();

    void clearDisplayOverrides();
}
