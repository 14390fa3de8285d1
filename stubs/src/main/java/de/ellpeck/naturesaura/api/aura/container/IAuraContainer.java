// Stand-in for Nature's Aura's IAuraContainer: only the members this mod calls.
package de.ellpeck.naturesaura.api.aura.container;

import de.ellpeck.naturesaura.api.aura.type.IAuraType;

public interface IAuraContainer {

    /** Returns the amount accepted. */
    int storeAura(int amountToStore, boolean simulate);

    /** Returns the amount drained. */
    int drainAura(int amountToDrain, boolean simulate);

    int getStoredAura();

    int getMaxAura();

    int getAuraColor();

    boolean isAcceptableType(IAuraType type);
}
