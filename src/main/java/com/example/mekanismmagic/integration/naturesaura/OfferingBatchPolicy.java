/*
 * Integer arithmetic for batching offering recipes and sizing the wither rose bonus, kept free of
 * game types.
 */
package com.example.mekanismmagic.integration.naturesaura;

/** Pure recipe arithmetic kept independent from Minecraft. */
final class OfferingBatchPolicy {

    private OfferingBatchPolicy() {
    }

    /**
     * Whole batches only, and any non-positive argument gives 0; for example, 10 inputs with 3 per
     * operation gives 3.
     */
    static int operations(int inputCount, int ingredientAmount) {
        return inputCount > 0 && ingredientAmount > 0 ? inputCount / ingredientAmount : 0;
    }

    /**
     * Multiplies in long so an overflowing product gives 0 instead of a wrapped value.
     */
    static int outputCount(int operations, int outputPerOperation) {
        final long count = (long) operations * outputPerOperation;
        return operations <= 0 || outputPerOperation <= 0 || count > Integer.MAX_VALUE
                ? 0
                : (int) count;
    }

    /**
     * 10 inputs at 3 each consumes 9, leaving the remainder.
     */
    static int consumedInput(int inputCount, int ingredientAmount) {
        return operations(inputCount, ingredientAmount) * ingredientAmount;
    }

    static int witherRoseBonus(int randomValue) {
        if (randomValue < 0 || randomValue >= 5) {
            throw new IllegalArgumentException("Expected nextInt(5)");
        }
        // Maps the nextInt(5) range 0..4 onto 4..8.
        return randomValue + 4;
    }
}
