/*
 * Wraps an altar recipe view as a Mekanism item-to-item recipe with an input size of one. It keeps
 * the altar data the factory needs: id, raw input, catalyst, aura cost, duration, catalog version
 * and signature.
 */
package com.example.mekanismmagic.integration.naturesaura;

import java.util.List;
import java.util.Objects;

import mekanism.api.recipes.ItemStackToItemStackRecipe;
import mekanism.api.recipes.basic.BasicItemStackToItemStackRecipe;
import mekanism.api.recipes.ingredients.ItemStackIngredient;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.neoforged.neoforge.common.crafting.SizedIngredient;

/**
 * Presents one Nature's Aura altar process as a Mekanism one-to-one item recipe.
 */
public final class NatureAltarFactoryRecipe extends BasicItemStackToItemStackRecipe {

    /**
     * A private anonymous RecipeType, used only as this wrapper's recipe type.
     */
    private static final RecipeType<ItemStackToItemStackRecipe> TYPE = new RecipeType<>() {
    };
    private static final RecipeSerializer<?> SERIALIZER = RecipeSerializer.SHAPELESS_RECIPE;
    private final ResourceLocation altarId;
    private final Ingredient altarInput;
    private final Ingredient catalyst;
    private final int auraCost;
    private final int duration;
    private final long catalogVersion;
    private final String recipeSignature;

    public NatureAltarFactoryRecipe(NatureAuraRecipeBridge.AltarRecipeView recipe, long catalogVersion) {
        // requireNonNull runs inside the super arguments, so a null recipe fails with the message
        // "recipe" before any field reads it.
        super(
                ItemStackIngredient.of(new SizedIngredient(Objects.requireNonNull(recipe, "recipe").input(), 1)),
                recipe.output(),
                TYPE
        );
        this.altarId = recipe.id();
        this.altarInput = recipe.input();
        this.catalyst = recipe.catalyst();
        this.auraCost = recipe.auraCost();
        this.duration = recipe.duration();
        this.catalogVersion = catalogVersion;
        // The signature is computed once, at construction.
        this.recipeSignature = NatureAuraRecipeBridge.recipeSignature(recipe);
    }

    public ResourceLocation altarId() {
        return altarId;
    }

    /**
     * Same value as altarId.
     */
    public ResourceLocation altarRecipeId() {
        return altarId;
    }

    public Ingredient altarInput() {
        return altarInput;
    }

    public Ingredient catalyst() {
        return catalyst;
    }

    /**
     * An empty catalyst ingredient means the process needs no catalyst.
     */
    public boolean requiresCatalyst() {
        return !catalyst.isEmpty();
    }

    public boolean catalystMatches(ItemStack stack) {
        // An empty stack never counts as a match.
        return !stack.isEmpty() && catalyst.test(stack);
    }

    public int auraCost() {
        return auraCost;
    }

    public int duration() {
        return duration;
    }

    public long catalogVersion() {
        return catalogVersion;
    }

    public String recipeSignature() {
        return recipeSignature;
    }

    @Override
    public List<ItemStack> getOutputDefinition() {
        // Returns a copy, so callers cannot change the stored output.
        return List.of(getOutputRaw().copy());
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return SERIALIZER;
    }
}
