/*
 * Decides whether a lane's locked recipe context still holds, and whether an invalid one that
 * still has input should be set aside.
 */
package com.example.mekanismmagic.integration.naturesaura;

import org.jetbrains.annotations.Nullable;

public final class NatureAltarLockedContextPolicy {

    private NatureAltarLockedContextPolicy() {
    }

    public static boolean remainsValid(
            boolean recipePresent,
            boolean inputMatchesLock,
            @Nullable String lockedSignature,
            @Nullable String currentSignature
    ) {
        // A missing recipe, an input that no longer matches the lock, or a blank current signature
        // makes the context invalid.
        if (!recipePresent || !inputMatchesLock || currentSignature == null || currentSignature.isBlank()) {
            return false;
        }
        // A blank or null locked signature accepts any current signature.
        return lockedSignature == null || lockedSignature.isBlank() || lockedSignature.equals(currentSignature);
    }

    public static boolean quarantineInvalid(
            boolean remainsValid,
            int contextRemaining,
            int inputCount
    ) {
        // Example: an invalid context with 3 remaining and 0 items gives false, because there is
        // nothing to set aside.
        return !remainsValid && contextRemaining > 0 && inputCount > 0;
    }
}
