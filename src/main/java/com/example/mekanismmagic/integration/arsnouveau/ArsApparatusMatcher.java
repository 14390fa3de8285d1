/*
 * Finds the one Ars Nouveau enchanting apparatus recipe that a run of up to nine inventory slots
 * can craft, and returns a MachineRecipeResult only when that choice is unique. find groups
 * identical stacks and walks apparatus recipes from most to fewest inputs. For each recipe it runs
 * a Search that tries every group as the reagent and backtracks over pedestal assignments,
 * checking each full assignment through ArsApparatusRecipeViews.assembleExact. A Search keeps its
 * best candidate and whether it is ambiguous. find then rejects ties between recipes of equal
 * size, any exhausted search and any exception.
 */
package com.example.mekanismmagic.integration.arsnouveau;

import com.example.mekanismmagic.integration.common.recipe.BoundedSlotMatcher;
import com.example.mekanismmagic.integration.common.recipe.InputUse;
import com.example.mekanismmagic.integration.common.recipe.MachineRecipeResult;
import com.hollingsworth.arsnouveau.api.ArsNouveauAPI;
import com.hollingsworth.arsnouveau.common.crafting.recipes.IEnchantingRecipe;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.items.ItemStackHandler;

/** Finds only an unambiguous, slot-disjoint Ars apparatus assignment. */
final class ArsApparatusMatcher {
    /**
     * Caps visit calls per recipe, counted across all reagent choices of one Search; once the cap
     * is passed the search is marked exhausted and find returns empty rather than a partial
     * answer.
     */
    private static final int MAX_SEARCH_NODES = 8_192;

    private ArsApparatusMatcher() {
    }

    static Optional<MachineRecipeResult> find(
            Level level,
            ItemStackHandler inventory,
            int start,
            int count) {
        // Nine slots covers one reagent plus the eight pedestals allowed by the recipe filter
        // below.
        if (level == null || start < 0 || count <= 0 || count > 9 || start + count > inventory.getSlots()) {
            return Optional.empty();
        }
        var groups = groups(inventory, start, count);
        if (groups.isEmpty()) {
            return Optional.empty();
        }
        List<RecipeHolder<? extends IEnchantingRecipe>> recipeViews = new ArrayList<>();
        ArsNouveauAPI.getInstance()
                .getEnchantingApparatusRecipes(level)
                .forEach(recipeViews::add);
        // Recipes with more than eight pedestal ingredients can never fit the nine-slot window, so
        // they are dropped before sorting.
        recipeViews.removeIf(holder -> ArsApparatusRecipeViews.pedestalIngredients(holder.value()).size() > 8);
        // Largest recipes come first and ties break on the id text, so the search order does not
        // depend on the order in which the recipe list is returned.
        recipeViews.sort(Comparator.comparingInt((RecipeHolder<? extends IEnchantingRecipe> holder) ->
                        ArsApparatusRecipeViews.pedestalIngredients(holder.value()).size())
                .reversed()
                .thenComparing(holder -> holder.id().toString()));

        MachineRecipeResult selected = null;
        int selectedUnits = -1;
        boolean ambiguous = false;
        for (var holder : recipeViews) {
            List<Ingredient> pedestals = ArsApparatusRecipeViews.pedestalIngredients(holder.value());
            int units = pedestals.size() + 1;
            // Only recipes with as many units as the first match compete; e.g. once a 5-unit
            // recipe has matched, the first 4-unit recipe ends the loop, so a larger recipe wins
            // over a smaller one that uses a subset of the same items.
            if (selected != null && units < selectedUnits) {
                break;
            }
            // Every distinct stack group must be consumed at least once, so more groups than
            // recipe units can never fit.
            if (groups.size() > units) {
                continue;
            }
            Search search;
            try {
                search = new Search(level, inventory, holder, pedestals, groups);
                search.run();
            } catch (RuntimeException unsupportedContext) {
                return Optional.empty();
            }
            // An over-budget search may have missed a competing match, so no answer is given.
            if (search.exhausted) {
                return Optional.empty();
            }
            if (search.selected != null) {
                if (selected == null) {
                    selected = search.selected;
                    selectedUnits = units;
                    ambiguous = search.ambiguous;
                } else {
                    // A second recipe of the same size also matched, so these items do not decide
                    // on a single recipe.
                    ambiguous = true;
                }
            }
        }
        return selected != null && !ambiguous ? Optional.of(selected) : Optional.empty();
    }

    /**
     * Merges slots holding the same item and components into one group; capacity counts at most
     * nine per slot and nine in total, e.g. slots of 64 and 3 of one item give min(9, 9) = 9, then
     * min(9, 9 + 3) = 9.
     */
    private static List<Group> groups(ItemStackHandler inventory, int start, int count) {
        List<Group> result = new ArrayList<>();
        for (int slot = start; slot < start + count; slot++) {
            ItemStack stack = inventory.getStackInSlot(slot);
            if (stack.isEmpty()) {
                continue;
            }
            var group = result.stream()
                    .filter(candidate -> ItemStack.isSameItemSameComponents(candidate.stack, stack))
                    .findFirst()
                    .orElse(null);
            if (group == null) {
                // The group key is a one-item copy, and that copy is what goes into each exact
                // input list.
                group = new Group(stack.copyWithCount(1));
                result.add(group);
            }
            group.slots.add(slot);
            group.capacity = Math.min(9, group.capacity + Math.min(9, stack.getCount()));
        }
        return result;
    }

    private static final class Group {
        final ItemStack stack;
        final List<Integer> slots = new ArrayList<>();
        int capacity;

        Group(ItemStack stack) {
            this.stack = stack;
        }
    }

    /**
     * Backtracking state for one recipe: compatible[row][group] says whether pedestal ingredient
     * row accepts the group's stack, remaining and used track per-group capacity left and items
     * taken, assignment maps each pedestal row to a group, and reagent is the group now tried as
     * reagent.
     */
    private static final class Search {
        final Level level;
        final ItemStackHandler inventory;
        final RecipeHolder<? extends IEnchantingRecipe> holder;
        final List<Ingredient> ingredients;
        final List<Group> groups;
        final boolean[][] compatible;
        final int[] remaining;
        final int[] used;
        final int[] assignment;
        int reagent;
        int nodes;
        boolean exhausted;
        MachineRecipeResult selected;
        boolean selectedHasComponents;
        boolean ambiguous;

        Search(
                Level level,
                ItemStackHandler inventory,
                RecipeHolder<? extends IEnchantingRecipe> holder,
                List<Ingredient> ingredients,
                List<Group> groups) {
            this.level = level;
            this.inventory = inventory;
            this.holder = holder;
            this.ingredients = ingredients;
            this.groups = groups;
            this.remaining = new int[groups.size()];
            this.used = new int[groups.size()];
            this.assignment = new int[ingredients.size()];
            this.compatible = new boolean[ingredients.size()][groups.size()];
            for (int row = 0; row < ingredients.size(); row++) {
                for (int group = 0; group < groups.size(); group++) {
                    compatible[row][group] = ingredients.get(row).test(groups.get(group).stack);
                }
            }
        }

        void run() {
            for (reagent = 0; reagent < groups.size() && !exhausted; reagent++) {
                for (int group = 0; group < groups.size(); group++) {
                    // The reagent group gives up one item before pedestals are assigned, and used
                    // starts at one for it so the reagent counts toward the rule that every group
                    // is used.
                    remaining[group] = groups.get(group).capacity - (group == reagent ? 1 : 0);
                    used[group] = group == reagent ? 1 : 0;
                }
                // Skips the depth-first walk for this reagent unless BoundedSlotMatcher.match
                // returns a result for the compatibility table and the capacities left.
                if (BoundedSlotMatcher.match(compatible, remaining).isPresent()) {
                    visit(0);
                }
            }
        }

        void visit(int row) {
            // nodes is never reset between reagents, so the budget covers the whole Search.
            if (++nodes > MAX_SEARCH_NODES) {
                exhausted = true;
                return;
            }
            if (row == ingredients.size()) {
                // A group left at zero means some inventory stack would go unused, so this
                // assignment is rejected.
                for (int amount : used) {
                    if (amount == 0) {
                        return;
                    }
                }
                // The exact list holds the reagent first, then one stack per pedestal row in
                // recipe order, which is the layout assembleExact expects.
                List<ItemStack> exact = new ArrayList<>();
                exact.add(groups.get(reagent).stack.copy());
                for (int group : assignment) {
                    exact.add(groups.get(group).stack.copy());
                }
                ArsApparatusRecipeViews.assembleExact(level, holder.value(), exact).ifPresent(this::accept);
                return;
            }
            // A row whose ingredient equals an earlier row's may only take that row's group or a
            // later one, so identical ingredients are tried as combinations rather than
            // permutations; e.g. two equal rows over groups 0 and 1 try (0,0), (0,1) and (1,1) but
            // not (1,0).
            int minimum = 0;
            for (int earlier = row - 1; earlier >= 0; earlier--) {
                if (ingredients.get(row).equals(ingredients.get(earlier))) {
                    minimum = assignment[earlier];
                    break;
                }
            }
            for (int group = minimum; group < groups.size() && !exhausted; group++) {
                if (remaining[group] <= 0 || !compatible[row][group]) {
                    continue;
                }
                // Takes one item from the group and recurses, then restores both counters so
                // sibling branches start from the same state.
                remaining[group]--;
                used[group]++;
                assignment[row] = group;
                visit(row + 1);
                used[group]--;
                remaining[group]++;
            }
        }

        /**
         * Turns per-group counts into slot uses by draining each group's slots in the order they
         * were added; e.g. used 2 over slot 2 (count 1) and slot 5 (count 3) gives 1 from slot 2
         * and 1 from slot 5.
         */
        void accept(ItemStack output) {
            List<InputUse> inputs = new ArrayList<>();
            for (int group = 0; group < groups.size(); group++) {
                int needed = used[group];
                for (int slot : groups.get(group).slots) {
                    int taken = Math.min(needed, inventory.getStackInSlot(slot).getCount());
                    if (taken > 0) {
                        inputs.add(new InputUse(slot, taken));
                    }
                    needed -= taken;
                    if (needed == 0) {
                        break;
                    }
                }
            }
            inputs.sort(Comparator.comparingInt(InputUse::slot));
            var candidate = new MachineRecipeResult(
                    holder.id(), output.copy(), 100, List.copyOf(inputs), -1, -1, null, null,
                    Map.of(ArsNouveauMachineConfig.SOURCE_RESOURCE,
                            ArsNouveauMachineConfig.apparatusSourceCost(holder.value().sourceCost())));
            boolean hasComponents = !groups.get(reagent).stack.getComponentsPatch().isEmpty();
            // A reagent carrying data components replaces a component-free candidate and clears
            // earlier ambiguity; a component-free candidate never displaces a component-bearing
            // one.
            if (selected == null || (hasComponents && !selectedHasComponents)) {
                selected = candidate;
                selectedHasComponents = hasComponents;
                ambiguous = false;
            } else if (hasComponents != selectedHasComponents) {
                // A component-bearing reagent is more specific than vanilla/default placeholders.
            } else if (!ItemStack.matches(selected.output(), output)) {
                // Equally specific candidates whose outputs differ in count or components make the
                // result ambiguous; identical outputs keep the first candidate's inputs.
                ambiguous = true;
            }
        }
    }
}
