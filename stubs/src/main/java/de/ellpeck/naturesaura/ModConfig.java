// Stand-in for Nature's Aura's ModConfig: only the members this mod calls.
package de.ellpeck.naturesaura;

public class ModConfig {
}
