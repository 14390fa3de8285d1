/*
 * Base for the compact forbidden-recipe JEI categories. It fixes the shared width and
 * translation-key prefix, places slots by the named positions in ForbiddenJeiLayout, and provides
 * drawing helpers for width-fitted labels and a pixel-filled arrow. synchronizeDisplayedPair ties
 * an input slot to an output slot by name, so that whatever input JEI currently shows, the output
 * shows the matching transform example, or nothing if there is no match or JEI hides that item.
 */
package com.example.mekanismmagic.integration.forbiddenarcanus.client;

import com.example.mekanismmagic.client.gui.MagicGuiTheme;
import com.example.mekanismmagic.integration.forbiddenarcanus.ForbiddenRecipeDisplayCatalog;
import com.example.mekanismmagic.integration.jei.MagicJeiCategory;

import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.builder.IRecipeSlotBuilder;
import mezz.jei.api.gui.ingredient.IRecipeSlotDrawable;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

/** Shared category plumbing for compact forbidden-recipe diagrams. */
abstract class ForbiddenJeiCategory<R> extends MagicJeiCategory<R> {
    /**
     * Width comes from ForbiddenJeiLayout; only the height varies per category.
     */
    ForbiddenJeiCategory(
            final IGuiHelper helper,
            final RecipeType<R> type,
            final String titleKey,
            final ItemLike icon,
            final int height) {
        super(
                helper,
                type,
                text(titleKey),
                helper.createDrawableItemLike(icon),
                ForbiddenJeiLayout.WIDTH,
                height);
    }

    protected final IRecipeSlotBuilder slot(
            final IRecipeLayoutBuilder builder,
            final ForbiddenJeiLayout.Slot position,
            final RecipeIngredientRole role) {
        // Setting the slot name from the layout is what lets synchronizeDisplayedPair find these
        // slots again later.
        IRecipeSlotBuilder slot = builder.addSlot(role, position.x(), position.y())
                .setSlotName(position.name());
        // Every role other than OUTPUT goes through input.
        return role == RecipeIngredientRole.OUTPUT ? output(slot) : input(slot);
    }

    protected static Component text(final String key, final Object... arguments) {
        // For example, text("title") looks up "jei.mekanism_magic.forbidden.title".
        return Component.translatable("jei.mekanism_magic.forbidden." + key, arguments);
    }

    protected static void label(
            final GuiGraphics graphics,
            final Component text,
            final int x,
            final int y,
            final int width) {
        Font font = Minecraft.getInstance().font;
        // Scaling only ever shrinks: text 80 px wide in a 60 px box gives 0.75, and shorter text
        // gives 1.0. Math.max(1, ...) avoids dividing by zero for empty text.
        float scale = Math.min(1.0F, width / (float) Math.max(1, font.width(text)));
        // Drawing at 0,0 after the translate keeps the label's top-left at x,y regardless of
        // scale; push and pop confine both transforms to this label.
        graphics.pose().pushPose();
        graphics.pose().translate(x, y, 0.0F);
        graphics.pose().scale(scale, scale, 1.0F);
        graphics.drawString(font, text, 0, 0, MagicGuiTheme.textMuted(), false);
        graphics.pose().popPose();
    }

    protected static void arrow(final GuiGraphics graphics, final int x, final int y) {
        int color = MagicGuiTheme.accentSource();
        // A shaft 15 px long and 2 px thick across rows y+3 to y+5. The loop adds one-pixel
        // columns at x+11 to x+14 whose spans shrink from y..y+8 at step 0 to y+3..y+5 at step 3,
        // forming the head.
        graphics.fill(x, y + 3, x + 15, y + 5, color);
        for (int step = 0; step < 4; step++) {
            graphics.fill(x + 11 + step, y + step, x + 12 + step, y + 8 - step, color);
        }
    }

    /**
     * Keeps an output slot showing the declared example that matches the currently displayed input.
     */
    protected static void synchronizeDisplayedPair(
            final List<IRecipeSlotDrawable> slots,
            final List<ForbiddenRecipeDisplayCatalog.TransformExample> examples,
            final String inputName,
            final String outputName) {
        // Supplies JEI's ingredient visibility as the test, through
        // ForbiddenArcanusJeiIntegration.isItemVisible.
        synchronizeDisplayedPair(
                slots, examples, inputName, outputName, ForbiddenArcanusJeiIntegration::isItemVisible);
    }

    /**
     * Takes the visibility test as a parameter; the protected overload passes the JEI-backed one.
     */
    static void synchronizeDisplayedPair(
            final List<IRecipeSlotDrawable> slots,
            final List<ForbiddenRecipeDisplayCatalog.TransformExample> examples,
            final String inputName,
            final String outputName,
            final Predicate<ItemStack> visible) {
        // The first slot carrying each name is used; if either is missing, the output is left as
        // it was.
        Optional<IRecipeSlotDrawable> input = slots.stream()
                .filter(slot -> slot.getSlotName().filter(inputName::equals).isPresent())
                .findFirst();
        Optional<IRecipeSlotDrawable> output = slots.stream()
                .filter(slot -> slot.getSlotName().filter(outputName::equals).isPresent())
                .findFirst();
        if (input.isEmpty() || output.isEmpty()) {
            return;
        }
        Optional<ItemStack> source = input.get().getDisplayedItemStack();
        // Matches by item and components, and the first matching example wins; no displayed input
        // or no match yields EMPTY.
        ItemStack result = source
                .flatMap(stack -> examples.stream()
                        .filter(pair -> ItemStack.isSameItemSameComponents(pair.input(), stack))
                        .findFirst()
                        .map(ForbiddenRecipeDisplayCatalog.TransformExample::output))
                .orElse(ItemStack.EMPTY);
        // Replace any earlier override; show nothing when there is no visible match.
        output.get().clearDisplayOverrides();
        output.get().createDisplayOverrides().addItemStacks(
                !result.isEmpty() && visible.test(result) ? List.of(result) : List.of());
    }
}
