/*
 * Holds one matched machine recipe as an immutable value; the canonical constructor copies the
 * list and the map, so later changes by the caller do not reach the record.
 */
package com.example.mekanismmagic.integration.common.recipe;

import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/**
 * One recipe a machine found for its current inputs: the output, the duration, the inputs it takes
 * per logical slot, the extra slots it reads (-1 for none), their extra data, and the per-resource
 * costs such as aura or Source.
 */
public record MachineRecipeResult(
        ResourceLocation id,
        ItemStack output,
        int duration,
        List<InputUse> inputs,
        int extraSlot,
        int secondExtraSlot,
        Object extraData,
        Object secondExtraData,
        Map<ResourceLocation, Integer> resourceCosts) {

    public MachineRecipeResult {
        inputs = List.copyOf(inputs);
        // List.copyOf throws on a null list or null elements, and Map.copyOf throws on null keys
        // or values, while a null map becomes empty.
        resourceCosts = resourceCosts == null ? Map.of() : Map.copyOf(resourceCosts);
    }

    public MachineRecipeResult(ResourceLocation id, ItemStack output, int duration, List<InputUse> inputs, int extraSlot) {
        // For recipes with a single extra slot: no second slot (-1), no extra data and no costs.
        this(id, output, duration, inputs, extraSlot, -1, null, null, Map.of());
    }

    /** 0 when the recipe names no cost for the resource. */
    public int resourceCost(ResourceLocation resource) {
        return resourceCosts.getOrDefault(resource, 0);
    }
}
