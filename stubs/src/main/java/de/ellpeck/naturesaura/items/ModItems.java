// Stand-in for Nature's Aura's ModItems: only the members this mod calls.
package de.ellpeck.naturesaura.items;

public class ModItems {
}
