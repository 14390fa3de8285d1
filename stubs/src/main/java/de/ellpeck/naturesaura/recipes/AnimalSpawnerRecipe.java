// Stand-in for Nature's Aura's AnimalSpawnerRecipe: only the members this mod calls.
package de.ellpeck.naturesaura.recipes;

import java.util.List;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.crafting.Ingredient;

/**
 * Nature's Aura's animal spawner recipe is a Minecraft Recipe loaded from data packs, but this
 * stub only holds public fields.
 */
public class AnimalSpawnerRecipe {
    public final List<Ingredient> ingredients;
    public final EntityType<?> entity;
    public final int aura;
    public final int time;

    public AnimalSpawnerRecipe(EntityType<?> entity, int aura, int time, List<Ingredient> ingredients) {
        this.entity = entity;
        this.aura = aura;
        this.time = time;
        this.ingredients = ingredients;
    }
}
