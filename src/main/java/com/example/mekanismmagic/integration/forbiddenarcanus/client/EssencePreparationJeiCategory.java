/*
 * Describes the JEI page for essence preparation. A sample item is shown as a catalyst and, when
 * the channel has a source fluid, the essence fluid it yields per cycle is shown as the output.
 * Labels for yield, base time and energy are drawn over the background. Displays with no sample or
 * no positive yield are filtered out.
 */
package com.example.mekanismmagic.integration.forbiddenarcanus.client;

import com.example.mekanismmagic.integration.forbiddenarcanus.EssenceFluidCodec;
import com.example.mekanismmagic.integration.forbiddenarcanus.EssencePreparationDisplay;
import com.example.mekanismmagic.integration.forbiddenarcanus.ForbiddenArcanusRegistries;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ItemLike;

public final class EssencePreparationJeiCategory
        extends ForbiddenJeiCategory<EssencePreparationDisplay> {
    public EssencePreparationJeiCategory(IGuiHelper helper) {
        // The public constructor uses the condenser block's item as the category icon.
        this(helper, ForbiddenArcanusRegistries.ESSENCE_CONDENSER_BLOCK.asItem());
    }

    /**
     * Package-private constructor that accepts any icon.
     */
    EssencePreparationJeiCategory(IGuiHelper helper, ItemLike icon) {
        super(helper, ForbiddenArcanusJeiIntegration.ESSENCE_CONDENSER_TYPE,
                "essence_condenser", icon, 108);
    }

    @Override
    public void setRecipe(IRecipeLayoutBuilder builder,
                          EssencePreparationDisplay display,
                          IFocusGroup focuses) {
        // The sample is a catalyst rather than an input, and its tooltip marks it as retained.
        slot(builder, new ForbiddenJeiLayout.Slot("sample", 29, 24),
                RecipeIngredientRole.CATALYST)
                .addItemStack(display.sample())
                .addRichTooltipCallback((view, tooltip) -> tooltip.add(
                        text("essence_condenser.retained")));
        // The output slot is added only when the codec gives a fluid for the display's channel,
        // with an amount equal to the essence per cycle. Otherwise the page has no output slot.
        EssenceFluidCodec.source(display.kind().channel)
                .ifPresent(fluid -> builder.addSlot(RecipeIngredientRole.OUTPUT, 132, 24)
                        .setSlotName("essence_fluid")
                        .addFluidStack(fluid, display.essencePerCycle()));
    }

    @Override
    public void draw(EssencePreparationDisplay display,
                     IRecipeSlotsView slots,
                     GuiGraphics graphics,
                     double mouseX,
                     double mouseY) {
        // The superclass draws first, so these labels appear on top of its background.
        super.draw(display, slots, graphics, mouseX, mouseY);
        label(graphics, text("essence_condenser.sample"), 8, 8, 70);
        label(graphics, text("essence_condenser.bank"), 116, 8, 60);
        arrow(graphics, 97, 30);
        // The bank name comes from the same translation key family the condenser screen uses,
        // built from the kind's path.
        label(graphics, text("essence_condenser.yield",
                display.essencePerCycle(),
                Component.translatable("gui.mekanism_magic.essence_condenser.bank."
                        + display.kind().path)), 8, 52, 160);
        label(graphics, text("essence_condenser.base",
                display.baseTicks(),
                display.baseEnergyPerTick()), 8, 67, 160);
        label(graphics, text("essence_condenser.vessel"), 8, 84, 160);
    }

    @Override
    public ResourceLocation getRegistryName(EssencePreparationDisplay display) {
        return display.id();
    }

    @Override
    public boolean isHandled(EssencePreparationDisplay display) {
        // JEI leaves out any display whose sample is empty or whose essence per cycle is 0 or
        // negative.
        return !display.sample().isEmpty() && display.essencePerCycle() > 0;
    }
}
