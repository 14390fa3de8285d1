/*
 * Lets JEI fill AE2's pattern encoding terminal from a Nature's Aura altar recipe, encoding it as
 * a processing pattern. The first input slot takes every non-empty item choice, at count 1, as
 * alternatives, and the second takes a context item built from the recipe id. The output is the
 * recipe result. A null return means success, and an internal error is returned when a part cannot
 * be converted.
 */
package com.example.mekanismmagic.integration.ae2;

import appeng.api.stacks.GenericStack;
import appeng.integration.modules.itemlists.EncodingHelper;
import appeng.menu.me.items.PatternEncodingTermMenu;

import com.example.mekanismmagic.integration.naturesaura.NatureAuraRecipeBridge;
import com.example.mekanismmagic.integration.naturesaura.NatureAuraRecipeBridge.AltarRecipeView;
import com.example.mekanismmagic.integration.naturesaura.client.NaturesAuraJeiIntegration;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.transfer.IRecipeTransferError;
import mezz.jei.api.recipe.transfer.IRecipeTransferHandler;
import mezz.jei.api.recipe.transfer.IRecipeTransferHandlerHelper;
import mezz.jei.api.registration.IRecipeTransferRegistration;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MenuType;

/** Client-only JEI transfer encoding the exact selected Aura-altar recipe into AE2. */
public final class Ae2NatureAltarJeiTransfer
	implements IRecipeTransferHandler<PatternEncodingTermMenu, AltarRecipeView>
{
	private final IRecipeTransferHandlerHelper helper;

	private Ae2NatureAltarJeiTransfer(final IRecipeTransferHandlerHelper helper)
	{
		this.helper = helper;
	}

	public static void register(final IRecipeTransferRegistration registration)
	{
		registration.addRecipeTransferHandler(
			new Ae2NatureAltarJeiTransfer(registration.getTransferHelper()),
			NaturesAuraJeiIntegration.NATURE_ALTAR_RECIPE_TYPE);
	}

	@Override
	public Class<? extends PatternEncodingTermMenu> getContainerClass()
	{
		return PatternEncodingTermMenu.class;
	}

	@Override
	public Optional<MenuType<PatternEncodingTermMenu>> getMenuType()
	{
		// No menu type is given; the handler is matched through getContainerClass.
		return Optional.empty();
	}

	@Override
	public RecipeType<AltarRecipeView> getRecipeType()
	{
		return NaturesAuraJeiIntegration.NATURE_ALTAR_RECIPE_TYPE;
	}

	@Override
	public IRecipeTransferError transferRecipe(final PatternEncodingTermMenu menu,
		final AltarRecipeView recipe, final IRecipeSlotsView recipeSlots, final Player player,
		final boolean maxTransfer, final boolean doTransfer)
	{
		// Each choice is cut to count 1; for example choices of 4 stones and 2 cobblestone plus an
		// empty stack give two single-item alternatives for one slot.
		final List<GenericStack> inputChoices = Arrays.stream(recipe.input().getItems())
			.filter(stack -> stack != null && !stack.isEmpty())
			.map(stack -> stack.copyWithCount(1))
			.map(GenericStack::fromItemStack)
			.filter(Objects::nonNull)
			.toList();
		final GenericStack context = GenericStack.fromItemStack(
			NatureAuraRecipeBridge.createPatternContext(player.level(), recipe.id()));
		final GenericStack output = GenericStack.fromItemStack(recipe.output());
		if (inputChoices.isEmpty() || context == null || output == null)
		{
			return helper.createInternalError();
		}
		// When doTransfer is false, JEI is only checking validity, so nothing is encoded.
		if (doTransfer)
		{
			// Two input slots, the choice list then the lone context stack, and one output slot.
			EncodingHelper.encodeProcessingRecipe(menu, List.of(inputChoices, List.of(context)),
				List.of(output));
		}
		return null;
	}
}
