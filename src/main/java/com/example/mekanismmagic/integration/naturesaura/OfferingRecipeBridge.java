/*
 * Turns Nature's Aura offering recipes into immutable OfferingRecipeView records and machine
 * recipe results. readRecipes reads and filters a RecipeManager's offering recipes. findRecipe,
 * isInput and isStartItem search the views that NatureAuraRecipeScanner.scanOfferings returns for
 * a level. toMachineRecipe converts a chosen view, an input count and two slot indexes into a
 * MachineRecipeResult. Each view carries a SHA-256 signature derived from its contents rather than
 * its id.
 */
package com.example.mekanismmagic.integration.naturesaura;

import com.example.mekanismmagic.integration.common.recipe.InputUse;
import com.example.mekanismmagic.integration.common.recipe.MachineRecipeResult;

import de.ellpeck.naturesaura.Helper;
import de.ellpeck.naturesaura.recipes.ModRecipes;
import de.ellpeck.naturesaura.recipes.OfferingRecipe;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HexFormat;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;

public final class OfferingRecipeBridge {
    private OfferingRecipeBridge() {}

    /**
     * A null manager yields an empty list. Sorting by the id string makes the result order
     * independent of the order getAllRecipesFor returns.
     */
    static List<OfferingRecipeView> readRecipes(RecipeManager manager) {
        if (manager == null) {
            return List.of();
        }
        List<RecipeHolder<OfferingRecipe>> recipes = new ArrayList<>(manager.getAllRecipesFor(ModRecipes.OFFERING_TYPE));
        recipes.sort(Comparator.comparing(recipe -> recipe.id().toString()));
        List<OfferingRecipeView> views = new ArrayList<>(recipes.size());
        for (RecipeHolder<OfferingRecipe> holder : recipes) {
            OfferingRecipe recipe = holder.value();
            // Skipping here, and on a non-positive amount below, avoids recipes the
            // OfferingRecipeView constructor would reject with an exception, which would abort the
            // whole read.
            if (recipe.input == null || recipe.input.isEmpty()
                || recipe.startItem == null || recipe.startItem.isEmpty()
                || recipe.output == null || recipe.output.isEmpty()) {
                continue;
            }
            int amount = Helper.getIngredientAmount(recipe.input);
            if (amount > 0) {
                views.add(new OfferingRecipeView(holder.id(), recipe.input, amount, recipe.startItem, recipe.output));
            }
        }
        return List.copyOf(views);
    }

    public static Optional<OfferingRecipeView> findRecipe(Level level, ItemStack input, ItemStack startItem) {
        if (level == null || input == null || input.isEmpty() || startItem == null || startItem.isEmpty()) {
            return Optional.empty();
        }
        // The first recipe whose input accepts the stack and that also matches the count and
        // start item is returned.
        return NatureAuraRecipeScanner.scanOfferings(level.getRecipeManager()).stream()
            .filter(recipe -> recipe.input().test(input))
            .filter(recipe -> recipe.matches(input, startItem))
            .findFirst();
    }

    /**
     * With a null level any non-empty stack counts as an input, and isStartItem uses the same
     * rule.
     */
    static boolean isInput(Level level, ItemStack stack) {
        return stack != null && !stack.isEmpty()
            && (level == null || NatureAuraRecipeScanner.scanOfferings(level.getRecipeManager()).stream()
                .anyMatch(recipe -> recipe.input().test(stack)));
    }

    static boolean isStartItem(Level level, ItemStack stack) {
        return stack != null && !stack.isEmpty()
            && (level == null || NatureAuraRecipeScanner.scanOfferings(level.getRecipeManager()).stream()
                .anyMatch(recipe -> recipe.startItem().test(stack)));
    }

    /**
     * Returns empty when the recipe is null, when both slots share an index, or when the output
     * count is not positive. The counts come from OfferingBatchPolicy, using the stack count and
     * the recipe's per-operation input amount.
     */
    static Optional<MachineRecipeResult> toMachineRecipe(
        OfferingRecipeView recipe,
        int inputCount,
        int inputSlot,
        int startItemSlot
    ) {
        if (recipe == null || inputSlot == startItemSlot) {
            return Optional.empty();
        }
        int operations = OfferingBatchPolicy.operations(inputCount, recipe.inputAmount());
        int outputCount = OfferingBatchPolicy.outputCount(operations, recipe.output().getCount());
        if (outputCount <= 0) {
            return Optional.empty();
        }
        List<InputUse> inputUses = List.of(new InputUse(
            inputSlot,
            OfferingBatchPolicy.consumedInput(inputCount, recipe.inputAmount())
        ));
        return Optional.of(new MachineRecipeResult(
            recipe.id(),
            recipe.output().copyWithCount(outputCount),
            NatureAuraMachineConfig.OFFERING_TRIGGER_INTERVAL,
            inputUses,
            startItemSlot
        ));
    }

    /**
     * The output stack is copied on construction and on every read, so callers cannot alter the
     * stored stack. The compact constructor always recomputes the signature.
     */
    public record OfferingRecipeView(
        ResourceLocation id,
        Ingredient input,
        int inputAmount,
        Ingredient startItem,
        ItemStack output,
        String signature
    ) {
        public OfferingRecipeView(
            ResourceLocation id,
            Ingredient input,
            int inputAmount,
            Ingredient startItem,
            ItemStack output
        ) {
            // The compact constructor replaces the empty signature given here.
            this(id, input, inputAmount, startItem, output, "");
        }

        public OfferingRecipeView {
            Objects.requireNonNull(id, "id");
            Objects.requireNonNull(input, "input");
            Objects.requireNonNull(startItem, "startItem");
            Objects.requireNonNull(output, "output");
            if (input.isEmpty() || startItem.isEmpty() || output.isEmpty() || inputAmount <= 0) {
                throw new IllegalArgumentException("Invalid offering recipe");
            }
            output = output.copy();
            signature = signatureOf(input, inputAmount, startItem, output);
        }

        public ItemStack output() {
            return output.copy();
        }

        /**
         * With inputAmount 4, a matching stack of 3 fails. A null stack on either side yields
         * false.
         */
        public boolean matches(ItemStack inputStack, ItemStack startStack) {
            return inputStack != null && startStack != null
                && inputStack.getCount() >= inputAmount
                && !startStack.isEmpty()
                && input.test(inputStack)
                && startItem.test(startStack);
        }
    }

    /**
     * Joins the sorted input keys, the amount, the sorted start keys and the output key, then
     * hashes the text with SHA-256 into lowercase hex. The id is left out, so identical recipes
     * under different ids share a signature.
     */
    private static String signatureOf(Ingredient input, int inputAmount, Ingredient startItem, ItemStack output) {
        String value = ingredientSignature(input) + "@" + inputAmount
            + "|start=" + ingredientSignature(startItem)
            + "|output=" + stackSignature(output);
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256")
                .digest(value.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException impossible) {
            throw new IllegalStateException("SHA-256 is unavailable", impossible);
        }
    }

    private static String ingredientSignature(Ingredient ingredient) {
        // Sorting the per-item keys makes the result independent of the order getItems returns;
        // for example, keys B and A both yield A,B.
        return Arrays.stream(ingredient.getItems())
            .map(OfferingRecipeBridge::stackSignature)
            .sorted()
            .collect(Collectors.joining(","));
    }

    private static String stackSignature(ItemStack stack) {
        // Count and component patch are included, so stacks that differ only in those get
        // different keys.
        return BuiltInRegistries.ITEM.getKey(stack.getItem()) + "@" + stack.getCount()
            + "|" + stack.getComponentsPatch();
    }
}
