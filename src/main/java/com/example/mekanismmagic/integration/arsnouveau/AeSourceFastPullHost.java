package com.example.mekanismmagic.integration.arsnouveau;

/** Provides the budget for fast AE source pulls. */
public interface AeSourceFastPullHost {
    /**
     * Implementations return the budget a fast AE source pull may use.
     */
    int mekanismMagicAeFastSourceBudget();
}
