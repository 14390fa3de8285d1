// Stand-in for Mekanism's InputIngredient: only the members this mod calls.
package mekanism.api.recipes.ingredients;

import java.util.function.Predicate;

public abstract class InputIngredient<T> implements Predicate<T> {
    /** Matches type and amount. */
    @Override
    public abstract boolean test(T input);

    /** Matches the type only, whatever the amount. */
    public abstract boolean testType(T input);

    /** The part of input the recipe takes (empty when it does not match). */
    public abstract T getMatchingInstance(T input);

    public abstract long getNeededAmount(T input);
}
