// Stand-in for Nature's Aura's AnimalSpawnerRecipe: only the members this mod calls.
package de.ellpeck.naturesaura.recipes;

public class AnimalSpawnerRecipe {
}
