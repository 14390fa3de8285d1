/*
 * Supplies JEI subtype data for Altar context item stacks, so stacks for different recipes, or for
 * the same recipe with a different signature, count as different ingredients. Both JEI entry
 * points go through subtype(), which reads the recipe id from NatureAltarContextItem and the
 * signature string from the stack's custom data. A stack without a recipe id has no subtype: null
 * for subtype data and an empty legacy string.
 */
package com.example.mekanismmagic.integration.naturesaura.client;

import com.example.mekanismmagic.integration.naturesaura.NatureAltarContextItem;

import mezz.jei.api.ingredients.subtypes.ISubtypeInterpreter;
import mezz.jei.api.ingredients.subtypes.UidContext;

import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

import org.jetbrains.annotations.Nullable;

/**
 * Distinguishes Altar context stacks in JEI by their recipe id and recipe signature.
 */
final class NatureAltarContextSubtypeInterpreter implements ISubtypeInterpreter<ItemStack> {
    /**
     * One shared instance; the private constructor keeps others from being made.
     */
    static final NatureAltarContextSubtypeInterpreter INSTANCE = new NatureAltarContextSubtypeInterpreter();

    private NatureAltarContextSubtypeInterpreter() {
    }

    @Override
    public @Nullable Object getSubtypeData(ItemStack stack, UidContext context) {
        Subtype subtype = subtype(stack);
        // Returning null tells JEI the stack has no subtype.
        return subtype.isEmpty() ? null : subtype;
    }

    @Override
    public String getLegacyStringSubtypeInfo(ItemStack stack, UidContext context) {
        return subtype(stack).serialized();
    }

    private static Subtype subtype(ItemStack stack) {
        ResourceLocation id = NatureAltarContextItem.recipeId(stack);
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        // A stack with no custom data gets an empty signature.
        String signature = data == null ? "" : data.getUnsafe().getString("nature_altar_recipe_signature");
        // Without a recipe id the result is EMPTY, even if a signature is present.
        return id == null ? Subtype.EMPTY : new Subtype(id.toString(), signature);
    }

    private record Subtype(String recipeId, String signature) {
        private static final Subtype EMPTY = new Subtype("", "");

        private boolean isEmpty() {
            // EMPTY's blank id is what marks a stack as having no subtype.
            return recipeId.isBlank();
        }

        private String serialized() {
            // For example, id a:b with signature xyz serializes to "a:b|signature=xyz".
            return isEmpty() ? "" : recipeId + "|signature=" + signature;
        }
    }
}
