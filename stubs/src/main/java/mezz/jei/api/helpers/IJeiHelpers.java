// Stand-in for JEI's IJeiHelpers: only the members this mod calls.
package mezz.jei.api.helpers;

import mezz.jei.api.runtime.IIngredientVisibility;

public interface IJeiHelpers {
    IGuiHelper getGuiHelper();

    IIngredientVisibility getIngredientVisibility();
}
