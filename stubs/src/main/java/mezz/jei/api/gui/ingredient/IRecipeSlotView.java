// Stand-in for JEI's IRecipeSlotView: only the members this mod calls.
package mezz.jei.api.gui.ingredient;

import java.util.Optional;

import mezz.jei.api.recipe.RecipeIngredientRole;

import net.minecraft.world.item.ItemStack;

public interface IRecipeSlotView {
    RecipeIngredientRole getRole();

    Optional<String> getSlotName();

    /** The item stack the slot shows now, if it shows one. */
    Optional<ItemStack> getDisplayedItemStack();
}
