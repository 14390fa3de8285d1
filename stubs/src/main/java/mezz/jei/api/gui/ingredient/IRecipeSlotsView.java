// Stand-in for JEI's IRecipeSlotsView: only the members this mod calls.
package mezz.jei.api.gui.ingredient;

import java.util.Optional;

public interface IRecipeSlotsView {
    Optional<IRecipeSlotView> findSlotByName(String name);
}
