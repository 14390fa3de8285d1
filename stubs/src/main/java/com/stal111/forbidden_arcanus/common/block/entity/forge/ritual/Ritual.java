// Stand-in for Forbidden & Arcanus's Ritual: a Hephaestus forge ritual (datapack registry entry).
package com.stal111.forbidden_arcanus.common.block.entity.forge.ritual;

import com.stal111.forbidden_arcanus.common.block.entity.forge.circle.MagicCircleType;
import com.stal111.forbidden_arcanus.common.block.entity.forge.ritual.result.RitualResult;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;

public record Ritual(Ingredient mainIngredient, List<RitualInput> inputs, RitualRequirements requirements,
                     RitualResult result, Holder<MagicCircleType> magicCircleType, int duration) {
    /**
     * True when the main item fits and the given single items are exactly the inputs: each input
     * takes {@code amount} of them, and none is left over.
     */
    public boolean checkIngredients(List<ItemStack> items, ItemStack main) {
        if (!mainIngredient.test(main)) {
            return false;
        }
        List<ItemStack> left = new ArrayList<>(items);
        for (RitualInput input : inputs) {
            for (int i = 0; i < input.amount(); i++) {
                int found = -1;
                for (int j = 0; j < left.size() && found < 0; j++) {
                    if (input.ingredient().test(left.get(j))) {
                        found = j;
                    }
                }
                if (found < 0) {
                    return false;
                }
                left.remove(found);
            }
        }
        return left.isEmpty();
    }
}
