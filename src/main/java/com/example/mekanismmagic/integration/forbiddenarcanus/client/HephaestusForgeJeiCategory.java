/*
 * Builds the recipe-viewer page for Hephaestus Forge ritual displays. setRecipe places the main,
 * auxiliary, output and enhancer slots, draw paints labels and essence costs, and getTooltip picks
 * text by the vertical band under the mouse. onDisplayedIngredientsUpdate keeps the main and
 * output slots showing the same example pair. isHandled rejects displays whose slot counts or
 * tiers the fixed layout cannot show. A display with upgradeTier above zero is a machine tier
 * upgrade: it has no output slot and shows a tier arrow label instead of a result arrow.
 */
package com.example.mekanismmagic.integration.forbiddenarcanus.client;

import com.example.mekanismmagic.integration.forbiddenarcanus.ForbiddenArcanusRecipeCatalog;
import com.example.mekanismmagic.integration.forbiddenarcanus.ForbiddenArcanusRegistries;
import com.example.mekanismmagic.integration.forbiddenarcanus.ForbiddenRecipeDisplayCatalog;

import java.util.List;
import java.util.stream.Collectors;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.builder.ITooltipBuilder;
import mezz.jei.api.gui.ingredient.IRecipeSlotDrawable;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ItemLike;

/** JEI category for the Mekanism-backed Hephaestus Forge processor. */
public final class HephaestusForgeJeiCategory
        extends ForbiddenJeiCategory<ForbiddenRecipeDisplayCatalog.RitualDisplay> {
    /**
     * Uses the processor block as the category icon; the package-private constructor below accepts
     * any ItemLike instead.
     */
    public HephaestusForgeJeiCategory(IGuiHelper helper) {
        this(helper, ForbiddenArcanusRegistries.HEPHAESTUS_FORGE_PROCESSOR_BLOCK);
    }

    HephaestusForgeJeiCategory(IGuiHelper helper, ItemLike icon) {
        super(helper, ForbiddenArcanusJeiIntegration.HEPHAESTUS_FORGE_TYPE, "forge", icon, ForbiddenJeiLayout.FORGE_HEIGHT);
    }

    @Override
    public void setRecipe(IRecipeLayoutBuilder builder, ForbiddenRecipeDisplayCatalog.RitualDisplay display, IFocusGroup focuses) {
        // A tier upgrade has nothing to output, which isHandled enforces by requiring every
        // example output to be empty.
        boolean tierUpgrade = display.upgradeTier() > 0;
        // Main inputs and outputs are both read from display.examples() in the same order, so the
        // two slots hold equal counts and the focus link below can pair them by index.
        var main = slot(builder, ForbiddenJeiLayout.FORGE_MAIN, RecipeIngredientRole.INPUT)
                .addItemStacks(display.examples().stream().map(ForbiddenRecipeDisplayCatalog.TransformExample::input).toList());
        // One auxiliary slot per recipe input; isHandled caps the input count at
        // FORGE_AUXILIARY.size(), so get(i) stays in range. Each example stack is copied with the
        // input's amount, so an input needing 3 shows stacks of 3.
        for (int i = 0; i < display.recipe().inputs().size(); i++) {
            ForbiddenArcanusRecipeCatalog.RitualIngredient input = display.recipe().inputs().get(i);
            slot(builder, ForbiddenJeiLayout.FORGE_AUXILIARY.get(i), RecipeIngredientRole.INPUT)
                    .addItemStacks(input.ingredient().examples().stream().map(stack -> stack.copyWithCount(input.amount())).toList());
        }
        if (!tierUpgrade) {
            var result = slot(builder, ForbiddenJeiLayout.FORGE_OUTPUT, RecipeIngredientRole.OUTPUT)
                    .addItemStacks(display.examples().stream().map(ForbiddenRecipeDisplayCatalog.TransformExample::output).toList())
                    .addRichTooltipCallback((slotView, tooltip) -> tooltip.add(text("component_result")));
            // Linking makes focusing an input show its matching output and the reverse, which
            // relies on the equal list lengths above.
            builder.createFocusLink(main, result);
        }
        // Enhancers are catalysts rather than inputs; isHandled caps their count at
        // FORGE_ENHANCERS.size() and rejects empty example lists.
        for (int i = 0; i < display.enhancers().size(); i++) {
            slot(builder, ForbiddenJeiLayout.FORGE_ENHANCERS.get(i), RecipeIngredientRole.CATALYST)
                    .addItemStacks(display.enhancers().get(i))
                    .addRichTooltipCallback((slotView, tooltip) -> tooltip.add(text("retained_enhancer")));
        }
    }

    @Override
    public void draw(ForbiddenRecipeDisplayCatalog.RitualDisplay display, IRecipeSlotsView slots,
            GuiGraphics graphics, double mouseX, double mouseY) {
        super.draw(display, slots, graphics, mouseX, mouseY);
        label(graphics, text("main"), 8, 8, 35);
        label(graphics, text("auxiliary"), 46, 8, 76);
        // Upgrades show the supported tiers and the target, e.g. tiers [1, 2] and target 3 pass "1
        // / 2" and 3 to the tier_arrow text.
        if (display.upgradeTier() > 0) {
            label(graphics, text("machine_upgrade"), 132, 23, 38);
            label(graphics, text("tier_arrow", tierText(display.supportedTiers()), display.upgradeTier()),
                    132, 37, 38);
        } else {
            label(graphics, text("result"), 138, 8, 32);
            arrow(graphics, 124, 36);
        }
        label(graphics, text("machine_tiers", tierText(display.supportedTiers())), 8, 65, 160);
        var essences = display.recipe().essences();
        // amounts and channels are parallel arrays: index i pairs a channel key with its cost.
        int[] amounts = {essences.aureal(), essences.souls(), essences.blood(), essences.experience()};
        String[] channels = {"aureal", "souls", "blood", "experience"};
        // Lays the four costs in a two-column grid: i % 2 picks x 8 or 90 and i / 2 picks y 112 or
        // 124, so blood (i = 2) lands at (8, 124).
        for (int i = 0; i < channels.length; i++) {
            label(graphics, text("essence." + channels[i], amounts[i]),
                    8 + (i % 2) * 82, 112 + (i / 2) * 12, 78);
        }
        label(graphics, text("ritual_time", display.recipe().duration()), 8, 141, 160);
        label(graphics, text("essence_raw"), 8, 153, 160);
        label(graphics, text("native_circle"), 8, 165, 160);
    }

    @Override
    public void getTooltip(ITooltipBuilder tooltip, ForbiddenRecipeDisplayCatalog.RitualDisplay display,
            IRecipeSlotsView slots, double mouseX, double mouseY) {
        // Bands are checked by mouseY only: 64 to 79 gives the tier note, 108 to 162 the essence
        // and timing rules, 164 and up the circle text; y 163 and other gaps give no tooltip.
        if (mouseY >= 64 && mouseY < 80) {
            tooltip.add(text("machine_tier_note"));
        } else if (mouseY >= 108 && mouseY < 163) {
            tooltip.add(text("essence_rule"));
            tooltip.add(text("base_timing"));
        } else if (mouseY >= 164) {
            tooltip.add(text("native_circle"));
            // The circle id line is added only when the display carries one.
            display.magicCircle().ifPresent(id -> tooltip.add(text("circle_id", id.toString())));
        }
    }

    @Override
    public void onDisplayedIngredientsUpdate(ForbiddenRecipeDisplayCatalog.RitualDisplay display,
            List<IRecipeSlotDrawable> slots, IFocusGroup focuses) {
        // Only non-upgrade displays have an output slot, so only they have a main/output pair to
        // keep in step; the slots are found by their layout names.
        if (display.upgradeTier() == 0) synchronizeDisplayedPair(
                slots, display.examples(), ForbiddenJeiLayout.FORGE_MAIN.name(),
                ForbiddenJeiLayout.FORGE_OUTPUT.name());
    }

    @Override
    public boolean isHandled(ForbiddenRecipeDisplayCatalog.RitualDisplay display) {
        // Requires examples and tiers, tiers 1 to 5, and an upgrade target of 2 to 5; upgrade
        // examples need an input and an empty output, others need both. Inputs need positive
        // amounts and examples, and auxiliary and enhancer counts must fit the layout lists.
        return !display.examples().isEmpty() && !display.supportedTiers().isEmpty()
                && display.supportedTiers().stream().allMatch(tier -> tier >= 1 && tier <= 5)
                && (display.upgradeTier() > 0
                ? display.upgradeTier() >= 2 && display.upgradeTier() <= 5
                        && display.examples().stream().allMatch(pair -> !pair.input().isEmpty() && pair.output().isEmpty())
                : display.examples().stream().allMatch(pair -> !pair.input().isEmpty() && !pair.output().isEmpty()))
                && !display.recipe().mainIngredient().examples().isEmpty()
                && display.recipe().inputs().size() <= ForbiddenJeiLayout.FORGE_AUXILIARY.size()
                && display.recipe().inputs().stream().allMatch(input -> input.amount() > 0 && !input.ingredient().examples().isEmpty())
                && display.enhancers().size() <= ForbiddenJeiLayout.FORGE_ENHANCERS.size()
                && display.enhancers().stream().allMatch(examples -> !examples.isEmpty());
    }

    /**
     * Joins tiers for display, e.g. [2, 3, 4] becomes "2 / 3 / 4"; an empty list gives an empty
     * string.
     */
    private static String tierText(List<Integer> tiers) {
        return tiers.stream().map(String::valueOf).collect(Collectors.joining(" / "));
    }

    @Override
    public ResourceLocation getRegistryName(ForbiddenRecipeDisplayCatalog.RitualDisplay display) {
        // The recipe id serves as the registry name for each display.
        return display.recipe().id();
    }
}
