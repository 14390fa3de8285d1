// Stand-in for Mekanism's OneInputCachedRecipe: only the members this mod calls.
package mekanism.api.recipes.cache;

import java.util.function.BooleanSupplier;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import mekanism.api.recipes.ingredients.InputIngredient;
import mekanism.api.recipes.inputs.IInputHandler;
import mekanism.api.recipes.outputs.IOutputHandler;

/** A cached recipe with one input and one output. */
public class OneInputCachedRecipe<INPUT, OUTPUT, RECIPE extends Predicate<INPUT>> extends CachedRecipe<RECIPE> {
    private final IInputHandler<INPUT> inputHandler;
    private final IOutputHandler<OUTPUT> outputHandler;
    private final Supplier<? extends InputIngredient<INPUT>> inputSubstituter;
    private final Function<INPUT, OUTPUT> outputGetter;
    private final Predicate<INPUT> inputEmptyCheck;
    private final Predicate<OUTPUT> outputEmptyCheck;
    private INPUT recipeInput;
    private OUTPUT output;

    protected OneInputCachedRecipe(RECIPE recipe, BooleanSupplier recheckAllErrors, IInputHandler<INPUT> inputHandler,
            IOutputHandler<OUTPUT> outputHandler, Supplier<? extends InputIngredient<INPUT>> inputSubstituter,
            Function<INPUT, OUTPUT> outputGetter, Predicate<INPUT> inputEmptyCheck, Predicate<OUTPUT> outputEmptyCheck) {
        super(recipe, recheckAllErrors);
        this.inputHandler = inputHandler;
        this.outputHandler = outputHandler;
        this.inputSubstituter = inputSubstituter;
        this.outputGetter = outputGetter;
        this.inputEmptyCheck = inputEmptyCheck;
        this.outputEmptyCheck = outputEmptyCheck;
    }

    @Override
    protected void calculateOperationsThisTick(OperationTracker tracker) {
        super.calculateOperationsThisTick(tracker);
        if (!tracker.shouldContinueChecking()) {
            return;
        }
        recipeInput = inputHandler.getRecipeInput(inputSubstituter.get());
        if (inputEmptyCheck.test(recipeInput)) {
            tracker.mismatchedRecipe();
            return;
        }
        inputHandler.calculateOperationsCanSupport(tracker, recipeInput, 1);
        if (!tracker.shouldContinueChecking()) {
            return;
        }
        output = outputGetter.apply(recipeInput);
        if (outputEmptyCheck.test(output)) {
            tracker.mismatchedRecipe();
            return;
        }
        outputHandler.calculateOperationsCanSupport(tracker, output);
    }

    @Override
    public boolean isInputValid() {
        INPUT input = inputHandler.getInput();
        return !inputEmptyCheck.test(input) && recipe.test(input);
    }

    @Override
    protected void finishProcessing(int operations) {
        if (recipeInput != null && output != null && !inputEmptyCheck.test(recipeInput) && !outputEmptyCheck.test(output)) {
            inputHandler.use(recipeInput, operations);
            outputHandler.handleOutput(output, operations);
        }
    }
}
