// Stand-in for Nature's Aura's ModRecipes: only the members this mod calls.
package de.ellpeck.naturesaura.recipes;

public class ModRecipes {
}
