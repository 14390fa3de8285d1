/*
 * JEI category that lays out a Clibano display: input, output, fire-media, enhancer and residue
 * slots, then labels, per-fire cooking times and experience. Fire tiers are compared by FireType
 * ordinal, and any fire whose ordinal is at or above the recipe's required fire counts as usable,
 * both for the media shown and for which times are printed. Slot, label, arrow and text helpers
 * come from ForbiddenJeiCategory. isHandled filters out displays whose inputs, output or enhancer
 * could not be shown.
 */
package com.example.mekanismmagic.integration.forbiddenarcanus.client;

import com.example.mekanismmagic.integration.forbiddenarcanus.ForbiddenArcanusRecipeCatalog;
import com.example.mekanismmagic.integration.forbiddenarcanus.ForbiddenArcanusRegistries;
import com.example.mekanismmagic.integration.forbiddenarcanus.ForbiddenRecipeDisplayCatalog;

import java.util.List;
import java.util.Locale;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.builder.ITooltipBuilder;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public final class ClibanoJeiCategory
        extends ForbiddenJeiCategory<ForbiddenRecipeDisplayCatalog.ClibanoDisplay> {

    public ClibanoJeiCategory(IGuiHelper guiHelper) {
        // The public constructor uses the Clibano processor block as the icon; the package-private
        // one lets another icon be supplied.
        this(guiHelper, ForbiddenArcanusRegistries.CLIBANO_PROCESSOR_BLOCK);
    }

    ClibanoJeiCategory(IGuiHelper guiHelper, ItemLike icon) {
        super(
                guiHelper,
                ForbiddenArcanusJeiIntegration.CLIBANO_TYPE,
                "clibano",
                icon,
                ForbiddenJeiLayout.CLIBANO_HEIGHT);
    }

    @Override
    public void setRecipe(
            IRecipeLayoutBuilder builder,
            ForbiddenRecipeDisplayCatalog.ClibanoDisplay display,
            IFocusGroup focuses) {
        ForbiddenArcanusRecipeCatalog.ClibanoRecipeView recipe = display.recipe();
        // getFirst needs at least one ingredient, which isHandled requires before a display is
        // accepted.
        slot(builder, ForbiddenJeiLayout.CLIBANO_FIRST, RecipeIngredientRole.INPUT)
                .addItemStacks(recipe.ingredients().getFirst().examples());
        if (recipe.doubleInput()) {
            slot(builder, ForbiddenJeiLayout.CLIBANO_SECOND, RecipeIngredientRole.INPUT)
                    .addItemStacks(recipe.ingredients().get(1).examples());
            // Two-input recipes are marked shapeless, with the indicator drawn at (82, 24).
            builder.setShapeless(82, 24);
        }
        slot(builder, ForbiddenJeiLayout.CLIBANO_OUTPUT, RecipeIngredientRole.OUTPUT)
                .addItemStack(recipe.output());

        // Media from every fire at or above the required tier share one catalyst slot; if the
        // required fire has ordinal 1, media for ordinals 1 and above are listed and ordinal 0 is
        // dropped.
        List<ItemStack> media = display.fireMedia().entrySet().stream()
                .filter(entry -> entry.getKey().ordinal() >= recipe.requiredFire().ordinal())
                .flatMap(entry -> entry.getValue().stream())
                .toList();
        // The fire and enhancer slots are left out entirely when they would have no stacks.
        if (!media.isEmpty()) {
            slot(builder, ForbiddenJeiLayout.CLIBANO_FIRE, RecipeIngredientRole.CATALYST)
                    .addItemStacks(media)
                    .addRichTooltipCallback((view, tooltip) ->
                            tooltip.add(text("fire_context")));
        }
        if (!display.enhancerExamples().isEmpty()) {
            slot(builder, ForbiddenJeiLayout.CLIBANO_ENHANCER, RecipeIngredientRole.CATALYST)
                    .addItemStacks(display.enhancerExamples())
                    .addRichTooltipCallback((view, tooltip) ->
                            tooltip.add(text("retained_enhancer")));
        }
        // The residue slot is render-only; its tooltip prints the required amount and the recipe's
        // residue chance as a percentage, so 0.05 shows as "5.00%", and "0%" when the recipe has
        // no residue.
        display.residue().ifPresent(residue ->
                slot(builder, ForbiddenJeiLayout.CLIBANO_RESIDUE, RecipeIngredientRole.RENDER_ONLY)
                        .addItemStack(residue.output())
                        .addRichTooltipCallback((view, tooltip) -> {
                            tooltip.add(text(
                                    "residue_rule",
                                    residue.requiredAmount(),
                                    recipe.residue()
                                            .map(value -> String.format(
                                                    Locale.ROOT,
                                                    "%.2f%%",
                                                    value.chance() * 100.0))
                                            .orElse("0%")));
                            tooltip.add(text("residue_fire"));
                        }));
    }

    @Override
    public void draw(
            ForbiddenRecipeDisplayCatalog.ClibanoDisplay display,
            IRecipeSlotsView slots,
            GuiGraphics graphics,
            double mouseX,
            double mouseY) {
        super.draw(display, slots, graphics, mouseX, mouseY);
        label(graphics, text("materials"), 12, 8, 66);
        label(graphics, text("result"), 126, 8, 44);
        arrow(graphics, 103, 27);
        label(graphics, text("fire"), 8, 50, 48);
        label(graphics, text("enhancer"), 56, 50, 52);
        label(graphics, text("residue"), 118, 50, 52);

        // One row per fire type, 12 pixels apart from y 85; fires below the required tier show a
        // dash instead of a tick count.
        for (ForbiddenArcanusRecipeCatalog.FireType fire :
                ForbiddenArcanusRecipeCatalog.FireType.values()) {
            int ticks = display.recipe().cookingTimes().forFire(fire);
            Object value = fire.ordinal() >= display.recipe().requiredFire().ordinal()
                    ? ticks
                    : "—";
            label(
                    graphics,
                    text(
                            "fire_time",
                            text("fire." + fire.name().toLowerCase(Locale.ROOT)),
                            value),
                    8,
                    85 + fire.ordinal() * 12,
                    160);
        }
        label(graphics, text("xp", display.recipe().experience()), 8, 121, 160);
    }

    @Override
    public void getTooltip(
            ITooltipBuilder tooltip,
            ForbiddenRecipeDisplayCatalog.ClibanoDisplay display,
            IRecipeSlotsView slots,
            double mouseX,
            double mouseY) {
        // The 84 to 120 band covers three 12-pixel rows starting at the first fire-time row, where
        // the minimum fire and timing notes are shown.
        if (mouseY >= 84.0 && mouseY < 120.0) {
            tooltip.add(text(
                    "minimum_fire",
                    text("fire."
                            + display.recipe().requiredFire().name()
                            .toLowerCase(Locale.ROOT))));
            tooltip.add(text("base_timing"));
        }
    }

    @Override
    public boolean isHandled(ForbiddenRecipeDisplayCatalog.ClibanoDisplay display) {
        // Accepts a display only if it has enough ingredients for its input count, a non-empty
        // output, examples for each used ingredient, and enhancer examples whenever an enhancer is
        // required.
        int inputs = display.recipe().doubleInput() ? 2 : 1;
        return display.recipe().ingredients().size() >= inputs
                && !display.recipe().output().isEmpty()
                && display.recipe().ingredients().stream()
                .limit(inputs)
                .allMatch(ingredient -> !ingredient.examples().isEmpty())
                && (display.recipe().requiredEnhancer().isEmpty()
                || !display.enhancerExamples().isEmpty());
    }

    @Override
    public ResourceLocation getRegistryName(ForbiddenRecipeDisplayCatalog.ClibanoDisplay display) {
        // Each display is registered under its recipe's id.
        return display.recipe().id();
    }
}
