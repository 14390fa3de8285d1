/*
 * Shared helpers that keep JEI previews, pattern checks and the machine matcher in agreement on
 * Ars Nouveau enchanting apparatus recipes. recipes lists the usable recipes, and currentRecipe
 * and isCurrent look them up again by id in the level. assembleExact runs a recipe's own matches
 * and assemble on one-item inputs with the reagent first. resolveExact, matchesMachineSelection
 * and matchesPattern feed the same stacks through ArsNouveauRecipeBridge.findApparatusRecipe on a
 * nine-slot inventory and accept only results that agree. selectInputs, isReagentType and
 * defaultReagents turn JEI focus stacks into reagents and pedestal stacks for previews.
 */
package com.example.mekanismmagic.integration.arsnouveau;

import com.example.mekanismmagic.api.IMekanismMagicAutomation;
import com.hollingsworth.arsnouveau.api.ArsNouveauAPI;
import com.hollingsworth.arsnouveau.api.registry.PerkRegistry;
import com.hollingsworth.arsnouveau.common.crafting.recipes.ApparatusRecipeInput;
import com.hollingsworth.arsnouveau.common.crafting.recipes.ArmorUpgradeRecipe;
import com.hollingsworth.arsnouveau.common.crafting.recipes.EnchantingApparatusRecipe;
import com.hollingsworth.arsnouveau.common.crafting.recipes.EnchantmentRecipe;
import com.hollingsworth.arsnouveau.common.crafting.recipes.IEnchantingRecipe;
import com.hollingsworth.arsnouveau.common.crafting.recipes.ReactiveEnchantmentRecipe;
import com.hollingsworth.arsnouveau.setup.registry.DataComponentRegistry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.items.ItemStackHandler;

/** Shared views and exact validation for dynamic Ars apparatus recipes. */
public final class ArsApparatusRecipeViews {
    private ArsApparatusRecipeViews() {
    }

    /**
     * A null level gives an empty list; recipes with more than eight pedestal ingredients are left
     * out, the same cut that ArsApparatusMatcher applies.
     */
    public static List<ArsApparatusJeiData> recipes(Level level) {
        if (level == null) {
            return List.of();
        }
        return ArsNouveauAPI.getInstance().getEnchantingApparatusRecipes(level).stream()
                .filter(recipe -> pedestalIngredients(recipe.value()).size() <= 8)
                .map(recipe -> new ArsApparatusJeiData(recipe.id(), recipe.value()))
                .toList();
    }

    /**
     * Compares by identity, so a view is current only when the recipe now registered under its id
     * is the very instance it holds; an equal but different recipe object still reads false.
     */
    public static boolean isCurrent(Level level, ArsApparatusJeiData view) {
        return currentRecipe(level, view).filter(recipe -> recipe == view.recipe()).isPresent();
    }

    /**
     * The recipe is looked up again by id, and an assembled output is kept only if the machine
     * lookup over the same stacks picks this id with the same count and components, so a preview
     * never shows a result the machine would not produce.
     */
    public static Optional<ItemStack> resolveExact(Level level,
            ArsApparatusJeiData view,
            List<ItemStack> exactInputs) {
        return currentRecipe(level, view)
                .flatMap(recipe -> assembleExact(level, recipe, exactInputs))
                .filter(output -> matchesMachineSelection(level, view, exactInputs, output));
    }

    public static Optional<ItemStack> resolveExact(Level level,
            RecipeHolder<? extends IEnchantingRecipe> recipe,
            List<ItemStack> exactInputs) {
        return resolveExact(level, new ArsApparatusJeiData(recipe.id(), recipe.value()), exactInputs);
    }

    public static Optional<ItemStack> assembleExact(Level level,
            IEnchantingRecipe recipe,
            List<ItemStack> exactInputs) {
        // Inputs must be exactly one reagent plus one stack per pedestal ingredient, at most nine
        // in all, each a single non-empty item; e.g. a recipe with 4 pedestal ingredients needs a
        // 5-element list.
        if (level == null || exactInputs == null || exactInputs.size() != pedestalIngredients(recipe).size() + 1
                || exactInputs.size() > 9 || exactInputs.stream().anyMatch(
                        stack -> stack == null || stack.isEmpty() || stack.getCount() != 1)) {
            return Optional.empty();
        }
        // Any RuntimeException from the recipe's own code is reported as no match.
        try {
            // matches and assemble each get fresh copies, so neither call can change the caller's
            // stacks or see changes made by the other.
            if (!recipe.matches(copyInput(exactInputs), level)) {
                return Optional.empty();
            }
            ItemStack output = recipe.assemble(copyInput(exactInputs), level.registryAccess());
            return output.isEmpty() ? Optional.empty() : Optional.of(output.copy());
        } catch (RuntimeException unsupportedRecipeContext) {
            return Optional.empty();
        }
    }

    /**
     * Plain apparatus recipes expose their pedestals through pedestalItems, and every other
     * IEnchantingRecipe uses getIngredients; the result is an immutable copy.
     */
    public static List<Ingredient> pedestalIngredients(IEnchantingRecipe recipe) {
        return recipe instanceof EnchantingApparatusRecipe apparatus
                ? List.copyOf(apparatus.pedestalItems())
                : List.copyOf(recipe.getIngredients());
    }

    /**
     * Checks that a declared processing pattern is exactly what the machine would craft: each
     * declared input gets its own slot, and the lookup result must consume every placed item and
     * yield the declared output.
     */
    public static boolean matchesPattern(Level level,
            List<IMekanismMagicAutomation.PatternStack> declaredInputs,
            List<IMekanismMagicAutomation.PatternStack> declaredOutputs) {
        // Accepts 1 to 9 input entries and exactly one output entry.
        if (level == null || declaredInputs == null || declaredInputs.isEmpty() || declaredInputs.size() > 9
                || declaredOutputs == null || declaredOutputs.size() != 1) {
            return false;
        }
        var inventory = new ItemStackHandler(9);
        int units = 0;
        for (int slot = 0; slot < declaredInputs.size(); slot++) {
            var input = declaredInputs.get(slot);
            if (input == null || input.stack().isEmpty() || input.amount() <= 0 || input.amount() > 9) {
                return false;
            }
            // Units across all inputs may not exceed nine; e.g. amounts 4, 3 and 3 sum to 10 and
            // fail.
            units += (int) input.amount();
            if (units > 9) {
                return false;
            }
            inventory.setStackInSlot(slot, input.stack().copyWithCount((int) input.amount()));
        }
        var declaredOutput = declaredOutputs.getFirst();
        if (declaredOutput == null || declaredOutput.stack().isEmpty() || declaredOutput.amount() <= 0) {
            return false;
        }
        try {
            return ArsNouveauRecipeBridge.findApparatusRecipe(level, inventory, 0, inventory.getSlots())
                    .filter(result -> {
                        // Sums uses per slot and requires each sum to equal that slot's count, so
                        // leftovers or out-of-range slots reject the pattern; e.g. inputs A×1 and
                        // B×2 need 1 from slot 0, 2 from slot 1 and none elsewhere.
                        int[] consumed = new int[inventory.getSlots()];
                        for (var use : result.inputs()) {
                            if (use.slot() < 0 || use.slot() >= consumed.length || use.count() <= 0) {
                                return false;
                            }
                            consumed[use.slot()] += use.count();
                        }
                        for (int slot = 0; slot < consumed.length; slot++) {
                            if (consumed[slot] != inventory.getStackInSlot(slot).getCount()) {
                                return false;
                            }
                        }
                        return declaredOutput.amount() == result.output().getCount()
                                && ItemStack.isSameItemSameComponents(declaredOutput.stack(), result.output());
                    })
                    .isPresent();
        } catch (RuntimeException unsupportedRecipeContext) {
            return false;
        }
    }

    /**
     * Result of selectInputs: candidate reagent stacks, one stack per pedestal ingredient (EMPTY
     * where no item was found), and whether the focuses fit.
     */
    public record InputSelection(List<ItemStack> reagents, List<ItemStack> pedestals,
            boolean valid) { }

    /**
     * Focused pedestal types replace the recipe's default stack for that type, additional
     * instances of the same type are ignored, and non-pedestal focuses become reagents.
     */
    public static InputSelection selectInputs(Level level,
            IEnchantingRecipe recipe,
            List<ItemStack> focusedInputs) {
        List<Ingredient> ingredients = pedestalIngredients(recipe);
        // Each pedestal starts as the first non-empty listed item that its ingredient also
        // accepts, as a single item, or EMPTY when no item qualifies.
        List<ItemStack> pedestals = new ArrayList<>(ingredients.stream()
                .map(ingredient -> Arrays.stream(ingredient.getItems())
                        .filter(stack -> !stack.isEmpty()).filter(ingredient::test)
                        .findFirst().map(stack -> stack.copyWithCount(1)).orElse(ItemStack.EMPTY))
                .toList());
        List<ItemStack> reagents = new ArrayList<>();
        boolean[] assigned = new boolean[ingredients.size()];
        // Too many pedestal ingredients or more than nine focuses marks the selection invalid at
        // once, but processing still continues.
        boolean valid = ingredients.size() <= 8 && focusedInputs.size() <= 9;
        for (ItemStack focus : focusedInputs) {
            if (focus == null || focus.isEmpty()) { continue; }
            // A focus counts as a pedestal only if some pedestal ingredient accepts it and,
            // outside ReactiveEnchantmentRecipe, it is not a reagent type for this recipe.
            boolean pedestalFocus = ingredients.stream().anyMatch(ingredient -> ingredient.test(focus))
                    && (recipe instanceof ReactiveEnchantmentRecipe
                    || !isReagentType(level, recipe, focus));
            if (!pedestalFocus) {
                reagents.add(focus.copyWithCount(1));
                continue;
            }
            int target = -1;
            boolean duplicate = false;
            // target is the first unassigned slot that accepts the focus; duplicate is set when
            // any assigned accepting slot already holds the same item and components, even if a
            // free slot exists.
            for (int slot = 0; slot < ingredients.size(); slot++) {
                if (!ingredients.get(slot).test(focus)) {
                    continue;
                }
                if (!assigned[slot] && target < 0) {
                    target = slot;
                }
                if (assigned[slot] && ItemStack.isSameItemSameComponents(pedestals.get(slot), focus)) {
                    duplicate = true;
                }
            }
            if (duplicate) {
                continue;
            }
            // No free slot accepts it: e.g. with one slot accepting iron or gold, the focuses iron
            // then gold leave gold nowhere to go, so the selection becomes invalid.
            if (target < 0) {
                valid = false;
                continue;
            }
            pedestals.set(target, focus.copyWithCount(1));
            assigned[target] = true;
        }
        // With no reagent focus, the recipe's default reagents are offered.
        if (reagents.isEmpty()) {
            reagents.addAll(defaultReagents(level, recipe));
        }
        return new InputSelection(List.copyOf(reagents), List.copyOf(pedestals), valid);
    }

    /** Checks whether any selected reagent yields an exact result that the machine would also pick. */
    public static boolean hasResolvedPreview(Level level, ArsApparatusJeiData view,
            List<ItemStack> focusedInputs) {
        // Requires the view's recipe instance to still be registered under its id; an equal id
        // alone is not enough.
        if (level == null || view == null || focusedInputs == null || !isCurrent(level, view)) {
            return false;
        }
        var selection = selectInputs(level, view.recipe(), focusedInputs);
        if (!selection.valid()) {
            return false;
        }
        // Each reagent is tried in front of the same pedestals, and the first one that both
        // assembles and passes the machine cross-check in resolveExact is enough.
        for (ItemStack reagent : selection.reagents()) {
            List<ItemStack> exactInputs = new ArrayList<>(selection.pedestals().size() + 1);
            exactInputs.add(reagent.copyWithCount(1));
            exactInputs.addAll(selection.pedestals());
            if (assembleExact(level, view.recipe(), exactInputs).isPresent()
                    && resolveExact(level, view, exactInputs).isPresent()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks run in order and the first matching recipe type decides. Armor upgrades look at the
     * perk component or the perk provider item list. Enchantment recipes accept books, or, with a
     * non-null level, anything the enchantment can enchant. Apparatus recipes accept what the
     * reagent ingredient accepts or any of its listed items by item alone, ignoring components.
     * Any other type returns true, so selectInputs routes its focuses to reagents unless the
     * recipe is a ReactiveEnchantmentRecipe.
     */
    public static boolean isReagentType(Level level, IEnchantingRecipe recipe, ItemStack focus) {
        if (recipe instanceof ArmorUpgradeRecipe) {
            return focus.has(DataComponentRegistry.ARMOR_PERKS.get())
                    || PerkRegistry.getPerkProviderItems().contains(focus.getItem());
        }
        if (recipe instanceof EnchantmentRecipe enchantment) {
            return focus.is(Items.BOOK) || focus.is(Items.ENCHANTED_BOOK)
                    || level != null && enchantment.holderFor(level).value().canEnchant(focus);
        }
        if (recipe instanceof EnchantingApparatusRecipe apparatus) {
            return apparatus.reagent().test(focus)
                    || Arrays.stream(apparatus.reagent().getItems())
                    .anyMatch(item -> ItemStack.isSameItem(item, focus));
        }
        return true;
    }

    /**
     * Builds preview reagents when no focus supplied one: up to 16 perk provider items for armor
     * upgrades; books plus those listed tools, weapons, armor and elytra the enchantment can
     * enchant; or up to 16 non-empty reagent items for apparatus recipes. With a null level the
     * enchantment branch is skipped, and unknown types get an empty list.
     */
    public static List<ItemStack> defaultReagents(Level level, IEnchantingRecipe recipe) {
        if (recipe instanceof ArmorUpgradeRecipe) {
            return PerkRegistry.getPerkProviderItems().stream().limit(16)
                    .map(Item::getDefaultInstance).map(ItemStack::copy).toList();
        }
        if (recipe instanceof EnchantmentRecipe enchantment && level != null) {
            var enchantmentValue = enchantment.holderFor(level);
            return List.of(Items.BOOK, Items.ENCHANTED_BOOK,
                            Items.IRON_SWORD, Items.IRON_PICKAXE, Items.IRON_AXE, Items.IRON_SHOVEL,
                            Items.IRON_HOE, Items.BOW, Items.CROSSBOW, Items.TRIDENT,
                            Items.FISHING_ROD, Items.IRON_HELMET, Items.IRON_CHESTPLATE,
                            Items.IRON_LEGGINGS, Items.IRON_BOOTS, Items.ELYTRA).stream()
                    .filter(item -> item == Items.BOOK || item == Items.ENCHANTED_BOOK
                            || enchantmentValue.value().canEnchant(item.getDefaultInstance()))
                    .map(Item::getDefaultInstance).map(ItemStack::copy).toList();
        }
        if (recipe instanceof EnchantingApparatusRecipe apparatus) {
            return Arrays.stream(apparatus.reagent().getItems()).filter(stack -> !stack.isEmpty())
                    .limit(16).map(stack -> stack.copyWithCount(1)).toList();
        }
        return List.of();
    }

    /**
     * Takes the first recipe with an equal id and casts the holder's value to IEnchantingRecipe.
     */
    private static Optional<IEnchantingRecipe> currentRecipe(Level level, ArsApparatusJeiData view) {
        if (level == null || view == null) {
            return Optional.empty();
        }
        return ArsNouveauAPI.getInstance().getEnchantingApparatusRecipes(level).stream()
                .filter(recipe -> recipe.id().equals(view.id()))
                .map(recipe -> (IEnchantingRecipe) recipe.value())
                .findFirst();
    }

    /**
     * Element 0 becomes the reagent and the rest become pedestals, with every stack copied.
     */
    private static ApparatusRecipeInput copyInput(List<ItemStack> exactInputs) {
        List<ItemStack> pedestals = new ArrayList<>(exactInputs.size() - 1);
        for (int slot = 1; slot < exactInputs.size(); slot++) {
            pedestals.add(exactInputs.get(slot).copy());
        }
        return new ApparatusRecipeInput(exactInputs.getFirst().copy(), pedestals, null);
    }

    /**
     * Places the exact inputs from slot 0 onward in a fresh nine-slot inventory and accepts only
     * when the machine lookup chooses this view's id with the same output count and components;
     * exceptions count as no match.
     */
    private static boolean matchesMachineSelection(
            Level level,
            ArsApparatusJeiData view,
            List<ItemStack> exactInputs,
            ItemStack expected) {
        var inventory = new ItemStackHandler(9);
        for (int slot = 0; slot < exactInputs.size(); slot++) {
            inventory.setStackInSlot(slot, exactInputs.get(slot).copy());
        }
        try {
            return ArsNouveauRecipeBridge.findApparatusRecipe(level, inventory, 0, inventory.getSlots())
                    .filter(result -> result.id().equals(view.id())
                            && result.output().getCount() == expected.getCount()
                            && ItemStack.isSameItemSameComponents(result.output(), expected))
                    .isPresent();
        } catch (RuntimeException unsupportedRecipeContext) {
            return false;
        }
    }
}
