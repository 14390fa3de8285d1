// Stand-in for Nature's Aura's TreeRitualRecipe: only the members this mod calls.
package de.ellpeck.naturesaura.recipes;

public class TreeRitualRecipe {
}
