/*
 * Simple count arithmetic that the Nature Altar logic uses when accepting, completing and clamping
 * context items.
 */
package com.example.mekanismmagic.integration.naturesaura;

/**
 * Pure count arithmetic for Nature Altar context items.
 */
public final class NatureAltarContextCountPolicy {

    private NatureAltarContextCountPolicy() {
    }

    /**
     * Returns -1 when current is negative, added is not positive, or the sum overflows an int.
     */
    public static int onAccepted(int current, int added) {
        if (current < 0 || added <= 0) {
            return -1;
        }
        try {
            return Math.addExact(current, added);
        } catch (ArithmeticException overflow) {
            return -1;
        }
    }

    public static int afterCompletion(int current) {
        // Decrements by one but never goes below zero.
        return current <= 0 ? 0 : current - 1;
    }

    public static int clampToInput(int current, int inputCount) {
        // Negative values count as zero. For example, current 7 with input 4 gives 4.
        return Math.min(Math.max(0, current), Math.max(0, inputCount));
    }
}
