// Stand-in for Nature's Aura's IAuraType: only the members this mod calls.
package de.ellpeck.naturesaura.api.aura.type;

public interface IAuraType {
}
