// Stand-in for JEI's IRecipeSlotRichTooltipCallback: only the members this mod calls.
package mezz.jei.api.gui.ingredient;

import mezz.jei.api.gui.builder.ITooltipBuilder;

@FunctionalInterface
public interface IRecipeSlotRichTooltipCallback {
    void onRichTooltip(IRecipeSlotView view, ITooltipBuilder tooltip);
}
