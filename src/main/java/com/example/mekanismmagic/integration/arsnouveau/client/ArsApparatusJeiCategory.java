/*
 * Builds the client-side JEI page for apparatus recipes. setRecipe asks ArsApparatusRecipeViews to
 * pick reagent and pedestal stacks, using JEI input focus if any, and then tries to resolve an
 * exact output for each reagent candidate. If at least one candidate resolves, the reagent slot
 * and an exact output slot are focus-linked. Otherwise the reagent slot lists every candidate next
 * to a render-only reference result. draw relies on the slot name OUTPUT_SLOT to tell which of
 * these two layouts was built, and writes the configured Source cost under them.
 */
package com.example.mekanismmagic.integration.arsnouveau.client;

import com.example.mekanismmagic.integration.arsnouveau.ArsApparatusJeiData;
import com.example.mekanismmagic.integration.arsnouveau.ArsApparatusRecipeViews;
import com.example.mekanismmagic.integration.arsnouveau.ArsNouveauMachineConfig;
import com.example.mekanismmagic.integration.arsnouveau.ArsNouveauRegistries;
import com.example.mekanismmagic.integration.jei.MagicJeiCategory;

import java.util.ArrayList;
import java.util.List;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.builder.IRecipeSlotBuilder;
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
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.Level;

/** JEI category for the enchanting apparatus processor. */
public final class ArsApparatusJeiCategory extends MagicJeiCategory<ArsApparatusJeiData> {

    /**
     * The slot names are public; draw looks up OUTPUT_SLOT to detect whether the exact-output
     * layout was used.
     */
    public static final String REAGENT_SLOT = "reagent";
    public static final String OUTPUT_SLOT = "output";

    public ArsApparatusJeiCategory(IGuiHelper helper) {
        super(helper, ArsNouveauJeiIntegration.APPARATUS_RECIPE_TYPE,
                Component.translatable("jei.mekanism_magic.apparatus"),
                helper.createDrawableItemLike(ArsNouveauRegistries.ENCHANTING_APPARATUS_PROCESSOR_BLOCK.asItem()),
                180, 110);
    }

    @Override
    public void setRecipe(IRecipeLayoutBuilder builder, ArsApparatusJeiData recipe, IFocusGroup focuses) {
        Level level = Minecraft.getInstance().level;
        List<Ingredient> pedestals = ArsApparatusRecipeViews.pedestalIngredients(recipe.recipe());
        // Focused input stacks are reduced to count 1 and empties are dropped before selecting the
        // inputs.
        List<ItemStack> focusedInputs = focuses.getItemStackFocuses(RecipeIngredientRole.INPUT)
                .map(focus -> focus.getTypedValue().getIngredient())
                .filter(stack -> !stack.isEmpty())
                .map(stack -> stack.copyWithCount(1))
                .toList();
        ArsApparatusRecipeViews.InputSelection inputs =
                ArsApparatusRecipeViews.selectInputs(level, recipe.recipe(), focusedInputs);
        List<ItemStack> fixedPedestals = inputs.pedestals();
        // With no focus at all, every index reagent is added invisibly, so a JEI lookup on any of
        // them still finds this recipe.
        if (focuses.isEmpty()) {
            builder.addInvisibleIngredients(RecipeIngredientRole.INPUT)
                    .addItemStacks(ArsApparatusJeiReagents.indexReagents(level, recipe.recipe()));
        }

        List<ItemStack> shapeReagents = new ArrayList<>();
        List<ItemStack> previews = new ArrayList<>();
        // Variants are resolved only when the selection is valid and the recipe is current;
        // otherwise previews stays empty and the fallback layout below is used.
        if (inputs.valid() && ArsApparatusRecipeViews.isCurrent(level, recipe)) {
            addVariants(level, recipe, inputs.reagents(), fixedPedestals, shapeReagents, previews);
        }

        IRecipeSlotBuilder reagentSlot = input(builder.addInputSlot(34, 47))
                .setSlotName(REAGENT_SLOT)
                .addRichTooltipCallback((view, tooltip) -> tooltip.add(Component.translatable("jei.mekanism_magic.apparatus.input_hint")));
        // Fallback layout: the result goes into a render-only slot so it is not registered as an
        // exact output, and it shows empty when there is no client level.
        if (previews.isEmpty()) {
            reagentSlot.addItemStacks(inputs.reagents());
            ItemStack shapeOnly = level == null ? ItemStack.EMPTY
                    : recipe.recipe().getResultItem(level.registryAccess()).copy();
            output(builder.addSlot(RecipeIngredientRole.RENDER_ONLY, 132, 47))
                    .setSlotName("output_reference")
                    .addItemStack(shapeOnly)
                    .addRichTooltipCallback((view, tooltip) -> tooltip.add(Component.translatable("jei.mekanism_magic.apparatus.requires_input")));
        } else {
            reagentSlot.addItemStacks(shapeReagents);
            IRecipeSlotBuilder exactOutput = output(builder.addOutputSlot(132, 47))
                    .setSlotName(OUTPUT_SLOT)
                    .addItemStacks(previews)
                    .addRichTooltipCallback((view, tooltip) -> tooltip.add(Component.translatable("jei.mekanism_magic.apparatus.exact_output")));
            // The link makes both slots cycle together, which works because addVariants always
            // appends to shapeReagents and previews in pairs, keeping their indices aligned.
            builder.createFocusLink(reagentSlot, exactOutput);
        }

        for (int i = 0; i < pedestals.size(); i++) {
            // Skipping position 4 keeps the centre of the 3-wide grid free for the reagent. For
            // example, i=4 maps to row 5, giving x=12+2*22=56 and y=25+1*22=47, while the skipped
            // centre, row 4, would be x=34, y=47: exactly the reagent slot.
            int row = i < 4 ? i : i + 1;
            int x = 12 + (row % 3) * 22;
            int y = 25 + (row / 3) * 22;
            // This expects selectInputs to return one fixed pedestal stack per pedestal
            // ingredient; a shorter list would fail on get(i).
            input(builder.addInputSlot(x, y))
                    .setSlotName("pedestal_" + i)
                    .addItemStack(fixedPedestals.get(i))
                    .addRichTooltipCallback((view, tooltip) -> tooltip.add(Component.translatable("jei.mekanism_magic.apparatus.pedestal_hint")));
            // The visible slot shows only the chosen stack, while the whole ingredient is added
            // invisibly so that any item it accepts still indexes this recipe.
            builder.addInvisibleIngredients(RecipeIngredientRole.INPUT)
                    .addIngredients(pedestals.get(i));
        }
    }

    @Override
    public void draw(ArsApparatusJeiData recipe, IRecipeSlotsView slots, GuiGraphics graphics,
            double mouseX, double mouseY) {
        super.draw(recipe, slots, graphics, mouseX, mouseY);
        Font font = Minecraft.getInstance().font;
        // The requires_input hint is drawn only when setRecipe built the fallback layout, which
        // has no OUTPUT_SLOT.
        if (slots.findSlotByName(OUTPUT_SLOT).isEmpty()) {
            graphics.drawWordWrap(font, Component.translatable("jei.mekanism_magic.apparatus.requires_input"),
                    86, 10, 88, 0xC98135);
        }
        // The recipe's raw cost is passed through ArsNouveauMachineConfig.apparatusSourceCost
        // before it is shown.
        graphics.drawString(font, Component.translatable("jei.mekanism_magic.apparatus.source_cost",
                ArsNouveauMachineConfig.apparatusSourceCost(recipe.recipe().sourceCost())),
                8, 94, 0x7F9FAB, false);
    }

    @Override
    public ResourceLocation getRegistryName(ArsApparatusJeiData recipe) {
        return recipe.id();
    }

    private static void addVariants(Level level, ArsApparatusJeiData recipe, List<ItemStack> candidates,
            List<ItemStack> pedestals, List<ItemStack> inputs, List<ItemStack> outputs) {
        for (ItemStack candidate : candidates) {
            // A candidate with the same item and components as one already accepted is skipped, so
            // each reagent appears once in the cycle.
            if (inputs.stream().anyMatch(existing -> ItemStack.isSameItemSameComponents(existing, candidate))) {
                continue;
            }
            // The reagent comes first, followed by the fixed pedestal stacks; a pair is appended
            // only when resolveExact yields an output.
            List<ItemStack> consumed = new ArrayList<>(pedestals.size() + 1);
            consumed.add(candidate.copyWithCount(1));
            consumed.addAll(pedestals);
            ArsApparatusRecipeViews.resolveExact(level, recipe, consumed).ifPresent(output -> {
                inputs.add(candidate.copyWithCount(1));
                outputs.add(output.copy());
            });
        }
    }
}
