// Stand-in for Nature's Aura's OfferingRecipe: only the members this mod calls.
package de.ellpeck.naturesaura.recipes;

public class OfferingRecipe {
}
