/*
 * JEI category for altar recipes in a 150 by 76 area. setRecipe places a context item, an optional
 * catalyst, the input and the output in a row at y 25. draw then adds an arrow, a note when no
 * catalyst is needed, and a centred summary of aura cost and duration. Recipes are identified by
 * their own id.
 */
package com.example.mekanismmagic.integration.naturesaura.client;

import com.example.mekanismmagic.client.gui.MagicGuiTheme;
import com.example.mekanismmagic.integration.jei.MagicJeiCategory;
import com.example.mekanismmagic.integration.naturesaura.NatureAuraRecipeBridge;
import com.example.mekanismmagic.integration.naturesaura.NaturesAuraRegistries;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public final class NatureAltarJeiCategory extends MagicJeiCategory<NatureAuraRecipeBridge.AltarRecipeView> {
    private static final int WIDTH = 150;
    private static final int HEIGHT = 76;

    public NatureAltarJeiCategory(IGuiHelper guiHelper) {
        super(guiHelper, NaturesAuraJeiIntegration.NATURE_ALTAR_RECIPE_TYPE,
                Component.translatable("jei.mekanism_magic.nature_altar"),
                guiHelper.createDrawableItemLike(NaturesAuraRegistries.NATURE_ALTAR_PROCESSOR_BLOCK.asItem()),
                WIDTH, HEIGHT);
    }

    @Override
    public void setRecipe(IRecipeLayoutBuilder builder, NatureAuraRecipeBridge.AltarRecipeView recipe,
            IFocusGroup focuses) {
        // The context stack is built from the client level and the recipe id, and it fills the
        // first slot along with a hint tooltip.
        ItemStack context = NatureAuraRecipeBridge.createPatternContext(
                net.minecraft.client.Minecraft.getInstance().level, recipe.id());
        input(builder.addInputSlot(4, 25)).setSlotName("nature_altar_context").addItemStack(context)
                .addRichTooltipCallback((view, tooltip) -> tooltip.add(
                        Component.translatable("jei.mekanism_magic.nature_altar.context_hint")));
        // The catalyst slot appears only when the recipe requires one. Otherwise draw writes the
        // no-catalyst note beneath where the slot would sit.
        if (recipe.requiresCatalyst()) {
            input(builder.addSlot(RecipeIngredientRole.CATALYST, 34, 25)).setSlotName("persistent_catalyst")
                    .addIngredients(recipe.catalyst())
                    .addRichTooltipCallback((view, tooltip) -> tooltip.add(
                            Component.translatable("jei.mekanism_magic.nature_altar.catalyst_hint")));
        }
        input(builder.addInputSlot(70, 25)).setSlotName("input").addIngredients(recipe.input());
        // The output tooltip lists the aura cost and the duration.
        output(builder.addOutputSlot(126, 25)).setSlotName("output").addItemStack(recipe.output())
                .addRichTooltipCallback((view, tooltip) -> {
                    tooltip.add(Component.translatable("jei.mekanism_magic.nature_altar.aura_cost",
                            recipe.auraCost()));
                    tooltip.add(Component.translatable("jei.mekanism_magic.nature_altar.duration",
                            recipe.duration()));
                });
    }

    @Override
    public void draw(NatureAuraRecipeBridge.AltarRecipeView recipe, IRecipeSlotsView recipeSlotsView,
            GuiGraphics graphics, double mouseX, double mouseY) {
        super.draw(recipe, recipeSlotsView, graphics, mouseX, mouseY);
        Font font = net.minecraft.client.Minecraft.getInstance().font;
        Component arrow = Component.literal(">");
        // The arrow at x 104 sits between the input slot at 70 and the output slot at 126.
        graphics.drawString(font, arrow, 104, 30, MagicGuiTheme.textPrimary(), false);
        if (!recipe.requiresCatalyst()) {
            Component none = Component.translatable("jei.mekanism_magic.nature_altar.no_catalyst");
            // The note is centred on x 43, the middle of the catalyst slot at 34 plus 9, and
            // clamped to at least 20. A 60-pixel note would compute 13 and is pushed to 20.
            graphics.drawString(font, none, Math.max(20, 43 - font.width(none) / 2), 48, MagicGuiTheme.textMuted(),
                    false);
        }
        Component cost = Component.translatable("jei.mekanism_magic.nature_altar.summary",
                recipe.auraCost(), recipe.duration());
        // The summary is centred across WIDTH. A 100-pixel line starts at 25, and anything wider
        // than 146 is clamped to x 2.
        graphics.drawString(font, cost, Math.max(2, (WIDTH - font.width(cost)) / 2), 61,
                MagicGuiTheme.textMuted(), false);
    }

    @Override
    public ResourceLocation getRegistryName(NatureAuraRecipeBridge.AltarRecipeView recipe) {
        return recipe.id();
    }
}
