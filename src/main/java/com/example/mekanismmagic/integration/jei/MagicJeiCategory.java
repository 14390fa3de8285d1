/*
 * Supplies the fixed parts of a JEI recipe category from constructor arguments and paints the
 * shared panel background; subclasses add the slot layout and text. The width and height passed in
 * are both the size JEI reserves for the page and the extent of the panel, so the background
 * always covers the page exactly.
 */
package com.example.mekanismmagic.integration.jei;

import com.example.mekanismmagic.client.gui.MagicGuiTheme;

import mezz.jei.api.gui.builder.IRecipeSlotBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/**
 * Base of the mod's JEI categories: a fixed-size page drawn on the machine theme's panel, with the
 * input and output slot frames the machine screens use.
 */
public abstract class MagicJeiCategory<T> implements IRecipeCategory<T> {
    /**
     * Values JEI reads back through the getters below; they are fixed at construction, and width
     * and height also size the panel in draw.
     */
    private final RecipeType<T> type;
    private final Component title;
    private final IDrawable icon;
    private final int width;
    private final int height;

    protected MagicJeiCategory(IGuiHelper helper, RecipeType<T> type, Component title, IDrawable icon, int width,
            int height) {
        this.type = type;
        this.title = title;
        this.icon = icon;
        this.width = width;
        this.height = height;
    }

    /** Gives a slot the plain input frame; returns it for chaining. */
    protected IRecipeSlotBuilder input(IRecipeSlotBuilder slot) {
        // Subclasses call this while laying out slots, so every page frames its inputs the same
        // way.
        return slot.setStandardSlotBackground();
    }

    /** Gives a slot the result frame; returns it for chaining. */
    protected IRecipeSlotBuilder output(IRecipeSlotBuilder slot) {
        return slot.setOutputSlotBackground();
    }

    /** Paints the themed panel; subclasses call this first and draw their text over it. */
    @Override
    public void draw(T recipe, IRecipeSlotsView slots, GuiGraphics graphics, double mouseX, double mouseY) {
        // Drawn from the page origin at the full reported size; a subclass that skips the super
        // call gets no background.
        MagicGuiTheme.renderDockedPanel(graphics, 0, 0, width, height);
    }

    @Override
    public RecipeType<T> getRecipeType() {
        return type;
    }

    @Override
    public Component getTitle() {
        return title;
    }

    @Override
    public IDrawable getIcon() {
        return icon;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }
}
