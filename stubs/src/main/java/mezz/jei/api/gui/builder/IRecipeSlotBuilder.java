// Stand-in for JEI's IRecipeSlotBuilder: only the members this mod calls.
package mezz.jei.api.gui.builder;

import mezz.jei.api.gui.ingredient.IRecipeSlotRichTooltipCallback;

/** One slot of a recipe layout being built. */
public interface IRecipeSlotBuilder extends IIngredientAcceptor<IRecipeSlotBuilder> {
    IRecipeSlotBuilder setSlotName(String name);

    IRecipeSlotBuilder addRichTooltipCallback(IRecipeSlotRichTooltipCallback callback);

    /** Draws the plain slot frame behind the slot. */
    IRecipeSlotBuilder setStandardSlotBackground();

    /** Draws the larger result frame behind the slot. */
    IRecipeSlotBuilder setOutputSlotBackground();
}
