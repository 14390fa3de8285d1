// Stand-in for JEI's IFocusGroup: only the members this mod calls.
package mezz.jei.api.recipe;

import java.util.stream.Stream;

import net.minecraft.world.item.ItemStack;

public interface IFocusGroup {
    boolean isEmpty();

    Stream<IFocus<ItemStack>> getItemStackFocuses(RecipeIngredientRole role);
}
