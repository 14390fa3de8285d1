// Stand-in for Nature's Aura's IAuraChunk: only the members this mod calls.
package de.ellpeck.naturesaura.api.aura.chunk;

public interface IAuraChunk {
}
