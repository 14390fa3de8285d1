/*
 * Shows each aura fuel catalog entry as a JEI recipe on a 166 by 82 panel, using the generator
 * block as the icon. setRecipe lays out the fuel item as an input with tooltip notes that depend
 * on its kind, plus an optional second input and an optional remainder output. draw then prints
 * the aura amount and, for overworld-only fuels, a note below it.
 */
package com.example.mekanismmagic.integration.naturesaura.client;

import com.example.mekanismmagic.client.gui.MagicGuiTheme;
import com.example.mekanismmagic.integration.jei.MagicJeiCategory;
import com.example.mekanismmagic.integration.naturesaura.NatureAuraFuelCatalog;
import com.example.mekanismmagic.integration.naturesaura.NaturesAuraRegistries;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.builder.IRecipeSlotBuilder;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.IFocusGroup;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public final class AuraFuelJeiCategory extends MagicJeiCategory<NatureAuraFuelCatalog.Fuel> {

	public AuraFuelJeiCategory(IGuiHelper helper) {
		super(helper, NaturesAuraJeiIntegration.AURA_FUEL_TYPE,
				Component.translatable("jei.mekanism_magic.aura_fuel"),
				helper.createDrawableItemLike(NaturesAuraRegistries.AURA_FUEL_GENERATOR_BLOCK), 166, 82);
	}

	@Override
	public void setRecipe(IRecipeLayoutBuilder builder, NatureAuraFuelCatalog.Fuel recipe, IFocusGroup focuses) {
		IRecipeSlotBuilder input = builder.addInputSlot(22, 20);
		input(input).addItemStack(recipe.input()).addRichTooltipCallback((view, tooltip) -> {
			tooltip.add(Component.translatable("jei.mekanism_magic.aura_fuel.consume"));
			// The flower note takes priority over the overworld note here, so an overworld-only
			// flower gets only the flower line in its tooltip. The overworld text drawn below the
			// slots still appears for it.
			if (recipe.kind() == NatureAuraFuelCatalog.Kind.FLOWER) {
				tooltip.add(Component.translatable("jei.mekanism_magic.aura_fuel.flower"));
			} else if (recipe.overworldOnly()) {
				tooltip.add(Component.translatable("jei.mekanism_magic.aura_fuel.overworld"));
			}
			// Fireworks and potions get an extra line, which can sit alongside the flower or
			// overworld line.
			if (recipe.kind() == NatureAuraFuelCatalog.Kind.FIREWORK || recipe.kind() == NatureAuraFuelCatalog.Kind.POTION) {
				tooltip.add(Component.translatable("jei.mekanism_magic.aura_fuel.components"));
			}
		});
		// The second input slot at x 48 and the output slot at x 130 are created only for
		// non-empty stacks. Entries without them keep just the first slot.
		if (!recipe.secondary().isEmpty()) {
			input(builder.addInputSlot(48, 20)).addItemStack(recipe.secondary());
		}
		if (!recipe.remainder().isEmpty()) {
			output(builder.addOutputSlot(130, 20)).addItemStack(recipe.remainder());
		}
	}

	@Override
	public void draw(NatureAuraFuelCatalog.Fuel recipe, IRecipeSlotsView slots, GuiGraphics graphics, double mouseX, double mouseY) {
		super.draw(recipe, slots, graphics, mouseX, mouseY);
		Font font = Minecraft.getInstance().font;
		// Both texts are centred on half the category width, the amount at y 48 and the overworld
		// note at y 64.
		MagicGuiTheme.drawCenteredText(graphics, font,
				Component.translatable("jei.mekanism_magic.aura_fuel.amount", recipe.aura()),
				getWidth() / 2, 48, MagicGuiTheme.textPrimary());
		if (recipe.overworldOnly()) {
			MagicGuiTheme.drawCenteredText(graphics, font, Component.translatable("jei.mekanism_magic.aura_fuel.overworld"),
					getWidth() / 2, 64, MagicGuiTheme.textMuted());
		}
	}
}
