// Stand-in for Ars Nouveau's ISourceTile: only the members this mod calls.
package com.hollingsworth.arsnouveau.api.source;

/** A block entity that stores Source. */
public interface ISourceTile {
    int getSource();

    int getMaxSource();

    /** Adds up to the free room and returns the new amount. */
    int addSource(int source);

    /** Removes up to the stored amount and returns the new amount. */
    int removeSource(int source);
}
