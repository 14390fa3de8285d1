/*
 * Picks one index among the matched recipes, using only predicates on those indices. A locked
 * index is kept while it still matches the input and meets its catalyst requirement. Otherwise,
 * when a catalyst is present, the first matching recipe that needs a catalyst wins, and after that
 * the first matching recipe that needs none. -1 means nothing qualifies.
 */
package com.example.mekanismmagic.integration.naturesaura;

import java.util.function.IntPredicate;

/** Pure selection policy used by the bulk Nature Altar integration. */
final class NatureAltarSelectionPolicy {

    private NatureAltarSelectionPolicy() {
    }

    /**
     * A locked recipe stays only while it still exists and the input still matches it.
     */
    static boolean lockedRecipeRemainsValid(boolean recipeStillExists, boolean inputStillMatches) {
        return recipeStillExists && inputStillMatches;
    }

    static int select(
            int matchedRecipeCount,
            boolean hasCatalyst,
            IntPredicate matchesInput,
            IntPredicate requiresCatalyst,
            IntPredicate matchesCatalyst,
            int lockedRecipeIndex
    ) {
        if (matchedRecipeCount <= 0) {
            return -1;
        }
        // The locked index must be in range. A recipe that needs no catalyst passes whatever
        // hasCatalyst is, and one that needs a catalyst also needs hasCatalyst and a matching
        // catalyst.
        if (lockedRecipeIndex >= 0 && lockedRecipeIndex < matchedRecipeCount
                && matchesInput.test(lockedRecipeIndex)
                && (!requiresCatalyst.test(lockedRecipeIndex)
                        || hasCatalyst && matchesCatalyst.test(lockedRecipeIndex))) {
            return lockedRecipeIndex;
        }
        return select(matchedRecipeCount, hasCatalyst, matchesInput, requiresCatalyst, matchesCatalyst);
    }

    static int select(
            int matchedRecipeCount,
            boolean hasCatalyst,
            IntPredicate matchesInput,
            IntPredicate requiresCatalyst,
            IntPredicate matchesCatalyst
    ) {
        if (matchedRecipeCount <= 0) {
            return -1;
        }
        // Example with three matches, where index 0 needs no catalyst and index 2 needs one that
        // matches: with a catalyst present the result is 2, and without one it is 0.
        if (hasCatalyst) {
            for (int index = 0; index < matchedRecipeCount; index++) {
                if (matchesInput.test(index)
                        && requiresCatalyst.test(index)
                        && matchesCatalyst.test(index)) {
                    return index;
                }
            }
        }
        for (int index = 0; index < matchedRecipeCount; index++) {
            if (matchesInput.test(index) && !requiresCatalyst.test(index)) {
                return index;
            }
        }
        // No match without a catalyst requirement, and no usable catalyst match, gives -1.
        return -1;
    }
}
