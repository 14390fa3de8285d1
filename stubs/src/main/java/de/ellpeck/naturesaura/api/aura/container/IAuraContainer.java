// Stand-in for Nature's Aura's IAuraContainer: only the members this mod calls.
package de.ellpeck.naturesaura.api.aura.container;

public interface IAuraContainer {
}
