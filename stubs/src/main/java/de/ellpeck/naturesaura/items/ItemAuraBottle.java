// Stand-in for Nature's Aura's ItemAuraBottle: only the members this mod calls.
package de.ellpeck.naturesaura.items;

public class ItemAuraBottle {
}
