// Stand-in for Mekanism's CachedRecipe: only the members this mod calls.
package mekanism.api.recipes.cache;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.IntConsumer;
import java.util.function.IntSupplier;
import java.util.function.LongSupplier;

import it.unimi.dsi.fastutil.booleans.BooleanConsumer;

import mekanism.api.Action;
import mekanism.api.AutomationType;
import mekanism.api.energy.IEnergyContainer;

/**
 * One recipe being processed by one machine lane. Each process() call is one tick: it works out
 * how many operations can run, reports the errors that stop it, draws the energy, counts ticks
 * and finishes the operations once the required ticks are reached.
 */
public abstract class CachedRecipe<RECIPE> {
    protected final RECIPE recipe;
    private BooleanSupplier canHolderFunction = () -> true;
    private BooleanConsumer setActive = active -> {
    };
    private LongSupplier energyPerTick = () -> 0L;
    private IEnergyContainer energyContainer;
    private IntSupplier requiredTicks = () -> 1;
    private IntConsumer operatingTicksChanged = ticks -> {
    };
    private Consumer<Set<OperationTracker.RecipeError>> errorsChanged = errors -> {
    };
    private Runnable onFinish = () -> {
    };
    private IntSupplier baselineMaxOperations = () -> 1;
    private int operatingTicks;
    private Set<OperationTracker.RecipeError> errors = Set.of();

    /**
     * recheckAllErrors is ignored here, so every tick checks alike; Mekanism's CachedRecipe keeps
     * it to decide when all errors are rechecked.
     */
    protected CachedRecipe(RECIPE recipe, BooleanSupplier recheckAllErrors) {
        this.recipe = recipe;
    }

    public RECIPE getRecipe() {
        return recipe;
    }

    public abstract boolean isInputValid();

    public CachedRecipe<RECIPE> setCanHolderFunction(BooleanSupplier canHolderFunction) {
        this.canHolderFunction = canHolderFunction;
        return this;
    }

    public CachedRecipe<RECIPE> setActive(BooleanConsumer setActive) {
        this.setActive = setActive;
        return this;
    }

    public CachedRecipe<RECIPE> setEnergyRequirements(LongSupplier energyPerTick, IEnergyContainer energyContainer) {
        this.energyPerTick = energyPerTick;
        this.energyContainer = energyContainer;
        return this;
    }

    public CachedRecipe<RECIPE> setRequiredTicks(IntSupplier requiredTicks) {
        this.requiredTicks = requiredTicks;
        return this;
    }

    public CachedRecipe<RECIPE> setOperatingTicksChanged(IntConsumer operatingTicksChanged) {
        this.operatingTicksChanged = operatingTicksChanged;
        return this;
    }

    public CachedRecipe<RECIPE> setErrorsChanged(Consumer<Set<OperationTracker.RecipeError>> errorsChanged) {
        this.errorsChanged = errorsChanged;
        return this;
    }

    public CachedRecipe<RECIPE> setOnFinish(Runnable onFinish) {
        this.onFinish = onFinish;
        return this;
    }

    public CachedRecipe<RECIPE> setBaselineMaxOperations(IntSupplier baselineMaxOperations) {
        this.baselineMaxOperations = baselineMaxOperations;
        return this;
    }

    public void loadSavedOperatingTicks(int ticks) {
        operatingTicks = Math.max(0, ticks);
    }

    /** One tick of processing. */
    public void process() {
        OperationTracker tracker = new OperationTracker(Math.max(0, baselineMaxOperations.getAsInt()));
        if (!canHolderFunction.getAsBoolean()) {
            tracker.updateOperations(0);
        }
        calculateOperationsThisTick(tracker);
        int operations = tracker.currentMax;
        if (operations > 0) {
            setActive.accept(true);
            long energy = energyPerTick.getAsLong();
            if (energyContainer != null && energy > 0) {
                energyContainer.extract(energy, Action.EXECUTE, AutomationType.INTERNAL);
            }
            operatingTicks++;
            if (operatingTicks >= requiredTicks.getAsInt()) {
                finishProcessing(operations);
                operatingTicks = 0;
                onFinish.run();
            }
        } else {
            setActive.accept(false);
            if (tracker.mismatched) {
                operatingTicks = 0;
            }
        }
        operatingTicksChanged.accept(operatingTicks);
        if (!tracker.errors.equals(errors)) {
            errors = Set.copyOf(tracker.errors);
            errorsChanged.accept(errors);
        }
    }

    /** Narrows the tracker to the operations possible this tick; energy is checked here. */
    protected void calculateOperationsThisTick(OperationTracker tracker) {
        long energy = energyPerTick.getAsLong();
        if (tracker.shouldContinueChecking() && energy > 0) {
            long available = energyContainer == null ? 0
                    : energyContainer.extract(energy, Action.SIMULATE, AutomationType.INTERNAL);
            if (available < energy) {
                tracker.updateOperations(0);
                tracker.addError(OperationTracker.RecipeError.NOT_ENOUGH_ENERGY);
            }
        }
    }

    /** Uses the inputs and makes the outputs of that many operations. */
    protected abstract void finishProcessing(int operations);

    /** Tracks how many operations may run this tick and why fewer can. */
    public static final class OperationTracker {
        private int currentMax;
        private boolean mismatched;
        private final Set<RecipeError> errors = new LinkedHashSet<>();

        OperationTracker(int maxOperations) {
            this.currentMax = maxOperations;
        }

        public void updateOperations(int max) {
            currentMax = Math.min(currentMax, Math.max(0, max));
        }

        public void mismatchedRecipe() {
            mismatched = true;
            currentMax = 0;
            addError(RecipeError.INPUT_DOESNT_PRODUCE_OUTPUT);
        }

        public void addError(RecipeError error) {
            errors.add(error);
        }

        public boolean shouldContinueChecking() {
            return currentMax > 0;
        }

        public int currentMax() {
            return currentMax;
        }

        /** A reason a recipe cannot run; compared by identity. */
        public static final class RecipeError {
            public static final RecipeError NOT_ENOUGH_ENERGY = create();
            public static final RecipeError NOT_ENOUGH_INPUT = create();
            public static final RecipeError NOT_ENOUGH_OUTPUT_SPACE = create();
            public static final RecipeError INPUT_DOESNT_PRODUCE_OUTPUT = create();

            private RecipeError() {
            }

            public static RecipeError create() {
                return new RecipeError();
            }
        }
    }
}
