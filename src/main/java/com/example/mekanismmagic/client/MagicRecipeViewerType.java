package com.example.mekanismmagic.client;

import mekanism.client.recipe_viewer.type.IRecipeViewerRecipeType;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ItemLike;

/**
 * Mekanism recipe-viewer type for one of this mod's JEI categories. A machine screen's progress bar
 * carries it, and the id, size and machines are those of the JEI category with the same id, so a
 * click on the bar opens that category.
 */
public record MagicRecipeViewerType<T>(ResourceLocation id, Component name, ItemLike icon, Class<T> recipeClass,
        boolean requiresHolder, int width, int height, ItemLike... workstations) implements IRecipeViewerRecipeType<T> {
}
