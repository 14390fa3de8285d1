// Stand-in for Nature's Aura's AltarRecipe: only the members this mod calls.
package de.ellpeck.naturesaura.recipes;

public class AltarRecipe {
}
