/*
 * Adds Ars Nouveau's add and remove Source calls to a machine that stores one amount, clamping
 * each change and requesting a save.
 */
package com.example.mekanismmagic.integration.arsnouveau;

import com.hollingsworth.arsnouveau.api.source.ISourceTile;

/** A machine that keeps its Source in one buffer: what comes in and goes out stays within its capacity. */
public interface MachineSourceBuffer extends ISourceTile {
    void setSourceAmount(int amount);

    void markForSave();

    @Override
    default int addSource(int amount) {
        // Negative amounts add nothing; at 90 of 100, adding 50 stores 10 and returns 100.
        setSourceAmount(getSource() + Math.max(0, Math.min(amount, getMaxSource() - getSource())));
        markForSave();
        return getSource();
    }

    @Override
    default int removeSource(int amount) {
        setSourceAmount(getSource() - Math.max(0, Math.min(amount, getSource())));
        markForSave();
        return getSource();
    }
}
