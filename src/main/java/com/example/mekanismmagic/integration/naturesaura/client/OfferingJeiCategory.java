/*
 * Lays out a Nature's Aura offering recipe for JEI as a row of four slots: the offered input, the
 * start item, an optional stack of wither roses, and the output. The constructor binds the
 * category to NaturesAuraJeiIntegration.OFFERING_TYPE with a 150 by 76 area. setRecipe reads the
 * fields of an OfferingRecipeView into the slots through the input and output helpers of
 * MagicJeiCategory.
 */
package com.example.mekanismmagic.integration.naturesaura.client;

import com.example.mekanismmagic.integration.jei.MagicJeiCategory;
import com.example.mekanismmagic.integration.naturesaura.NaturesAuraRegistries;
import com.example.mekanismmagic.integration.naturesaura.OfferingProcessorBlockEntity;
import com.example.mekanismmagic.integration.naturesaura.OfferingRecipeBridge;

import java.util.Arrays;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;

public final class OfferingJeiCategory extends MagicJeiCategory<OfferingRecipeBridge.OfferingRecipeView> {
    /**
     * With no icon given, the offering processor block is drawn as the category icon.
     */
    public OfferingJeiCategory(IGuiHelper helper) {
        this(helper, NaturesAuraRegistries.OFFERING_PROCESSOR_BLOCK);
    }

    public OfferingJeiCategory(IGuiHelper helper, ItemLike icon) {
        super(helper, NaturesAuraJeiIntegration.OFFERING_TYPE,
                Component.translatable("jei.mekanism_magic.offering"),
                helper.createDrawableItemLike(icon),
                150, 76);
    }

    /**
     * Slots sit on one row at y 26, at x 14, 52, 84 and 120, inside the 150 wide area. For
     * example, if the input matches three items and inputAmount is 2, the first slot cycles
     * through three stacks of 2.
     */
    @Override
    public void setRecipe(IRecipeLayoutBuilder builder, OfferingRecipeBridge.OfferingRecipeView recipe, IFocusGroup focuses) {
        // Every matching input item is shown with the recipe's required amount.
        input(builder.addInputSlot(14, 26)).setSlotName("offering_input")
                .addItemStacks(Arrays.stream(recipe.input().getItems())
                        .map(stack -> stack.copyWithCount(recipe.inputAmount()))
                        .toList());
        // The start item is shown as given, with no count change, and its tooltip points to the
        // batch rule.
        input(builder.addInputSlot(52, 26)).setSlotName("start_item").addIngredients(recipe.startItem())
                .addRichTooltipCallback((view, tooltip) -> tooltip.add(Component.translatable("jei.mekanism_magic.offering.batch")));
        // The wither rose stack uses the catalyst role, so JEI lists it apart from the consumed
        // inputs; its count is WITHER_ROSES_FOR_BONUS, the same threshold the processor screen
        // reports.
        input(builder.addSlot(RecipeIngredientRole.CATALYST, 84, 26)).setSlotName("optional_wither_roses")
                .addItemStack(new ItemStack(Items.WITHER_ROSE, OfferingProcessorBlockEntity.WITHER_ROSES_FOR_BONUS))
                .addRichTooltipCallback((view, tooltip) -> tooltip.add(Component.translatable("jei.mekanism_magic.offering.bonus")));
        // The output tooltip repeats the ring, batch and bonus notes so they can be read from the
        // result alone.
        output(builder.addOutputSlot(120, 26)).setSlotName("output").addItemStack(recipe.output())
                .addRichTooltipCallback((view, tooltip) -> {
                    tooltip.add(Component.translatable("jei.mekanism_magic.offering.ring"));
                    tooltip.add(Component.translatable("jei.mekanism_magic.offering.batch"));
                    tooltip.add(Component.translatable("jei.mekanism_magic.offering.bonus"));
                });
    }

    @Override
    public ResourceLocation getRegistryName(OfferingRecipeBridge.OfferingRecipeView recipe) {
        // JEI keys each shown recipe by this id, taken straight from the view.
        return recipe.id();
    }
}
