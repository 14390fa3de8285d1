// Stand-in for Nature's Aura's NaturesAuraAPI: only the members this mod calls.
package de.ellpeck.naturesaura.api;

public class NaturesAuraAPI {
}
