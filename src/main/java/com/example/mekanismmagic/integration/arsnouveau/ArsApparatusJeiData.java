/*
 * Carries one apparatus recipe for JEI with its id and a focusedOnly flag; the two-argument
 * constructor sets focusedOnly to false.
 */
package com.example.mekanismmagic.integration.arsnouveau;

import com.hollingsworth.arsnouveau.common.crafting.recipes.IEnchantingRecipe;

import net.minecraft.resources.ResourceLocation;

/** Apparatus recipe view used by JEI. */
public record ArsApparatusJeiData(
        ResourceLocation id,
        IEnchantingRecipe recipe,
        boolean focusedOnly) {

    public ArsApparatusJeiData(ResourceLocation id, IEnchantingRecipe recipe) {
        this(id, recipe, false);
    }
}
