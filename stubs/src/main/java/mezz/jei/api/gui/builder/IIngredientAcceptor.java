// Stand-in for JEI's IIngredientAcceptor: only the members this mod calls.
package mezz.jei.api.gui.builder;

import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.material.Fluid;

/** Takes the ingredients a slot (or an invisible group) shows, returning itself for chaining. */
public interface IIngredientAcceptor<THIS extends IIngredientAcceptor<THIS>> {
    THIS addItemStack(ItemStack stack);

    THIS addItemStacks(List<ItemStack> stacks);

    THIS addIngredients(Ingredient ingredient);

    THIS addFluidStack(Fluid fluid, long amount);
}
