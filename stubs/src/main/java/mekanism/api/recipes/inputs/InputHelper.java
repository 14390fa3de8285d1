// Stand-in for Mekanism's InputHelper: the item input handler over one inventory slot.
package mekanism.api.recipes.inputs;

import mekanism.api.Action;
import mekanism.api.AutomationType;
import mekanism.api.inventory.IInventorySlot;
import mekanism.api.recipes.cache.CachedRecipe;
import mekanism.api.recipes.ingredients.InputIngredient;

import net.minecraft.world.item.ItemStack;

public final class InputHelper {
    private InputHelper() {
    }

    /** Reads the slot, takes recipe inputs from it, and reports notEnoughError when it runs short. */
    public static IInputHandler<ItemStack> getInputHandler(IInventorySlot slot, CachedRecipe.OperationTracker.RecipeError notEnoughError) {
        return new IInputHandler<>() {
            @Override
            public ItemStack getInput() {
                return slot.getStack();
            }

            @Override
            public ItemStack getRecipeInput(InputIngredient<ItemStack> ingredient) {
                ItemStack input = getInput();
                return input.isEmpty() ? ItemStack.EMPTY : ingredient.getMatchingInstance(input);
            }

            @Override
            public void use(ItemStack recipeInput, int operations) {
                if (operations > 0 && !recipeInput.isEmpty()) {
                    slot.extractItem(recipeInput.getCount() * operations, Action.EXECUTE, AutomationType.INTERNAL);
                }
            }

            @Override
            public void calculateOperationsCanSupport(CachedRecipe.OperationTracker tracker, ItemStack recipeInput, int usageMultiplier) {
                if (recipeInput.isEmpty() || usageMultiplier <= 0) {
                    return;
                }
                int perOperation = recipeInput.getCount() * usageMultiplier;
                int operations = ItemStack.isSameItemSameComponents(slot.getStack(), recipeInput) ? slot.getCount() / perOperation : 0;
                if (operations == 0) {
                    tracker.addError(notEnoughError);
                }
                tracker.updateOperations(operations);
            }
        };
    }
}
