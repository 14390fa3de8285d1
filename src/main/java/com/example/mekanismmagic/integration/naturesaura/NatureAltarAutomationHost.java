/*
 * Receives a recipe id with an ingredient and reports whether the pattern was accepted.
 */
package com.example.mekanismmagic.integration.naturesaura;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public interface NatureAltarAutomationHost {
    boolean acceptNatureAltarPattern(ResourceLocation recipeId, ItemStack ingredient);
}
