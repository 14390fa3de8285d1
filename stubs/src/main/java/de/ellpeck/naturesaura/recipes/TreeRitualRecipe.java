// Stand-in for Nature's Aura's TreeRitualRecipe: only the members this mod calls.
package de.ellpeck.naturesaura.recipes;

import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;

/**
 * Nature's Aura's tree ritual recipe is a Minecraft Recipe loaded from data packs, but this stub
 * only holds public fields.
 */
public class TreeRitualRecipe {
    public final Ingredient saplingType;
    public final List<Ingredient> ingredients;
    public final ItemStack output;
    public final int time;

    public TreeRitualRecipe(Ingredient saplingType, ItemStack output, int time, List<Ingredient> ingredients) {
        this.saplingType = saplingType;
        this.output = output;
        this.time = time;
        this.ingredients = ingredients;
    }
}
