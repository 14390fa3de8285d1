// Stand-in for Ars Nouveau's ISourceTile: only the members this mod calls.
package com.hollingsworth.arsnouveau.api.source;

public interface ISourceTile {
}
