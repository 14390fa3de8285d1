/*
 * Spreads the items in a factory's input lanes evenly over lanes that would run the same altar
 * process, so that several lanes work on one input at once. Each lane not yet handled becomes a
 * seed. Its recipe comes from ordinaryRecipe, or, for an unreserved input with no such recipe,
 * from every scanned altar recipe that accepts the input. Lanes holding the same item that resolve
 * the same way join the seed's group. Free empty lanes are then added until there is one lane per
 * item, and the total is divided between them. All per-lane arrays are indexed by lane and must be
 * at least as long as the input list.
 */
package com.example.mekanismmagic.integration.naturesaura;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import mekanism.api.Action;
import mekanism.api.AutomationType;
import mekanism.api.inventory.IInventorySlot;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public final class NatureAltarFactoryAutoSplit {

    private NatureAltarFactoryAutoSplit() {
    }

    /**
     * Single-catalyst form: a null catalyst becomes an empty list, and no preferred recipe is
     * passed on.
     */
    public static boolean balance(
            Level level,
            List<? extends IInventorySlot> inputSlots,
            List<? extends IInventorySlot> outputSlots,
            ItemStack catalyst,
            ResourceLocation[] lockedRecipes,
            String[] lockedSignatures,
            int[] contextRemaining,
            int[] requiredTicks
    ) {
        return balance(level, inputSlots, outputSlots, catalyst == null ? List.of() : List.of(catalyst), null, lockedRecipes, lockedSignatures, contextRemaining, requiredTicks);
    }

    public static boolean balance(
            Level level,
            List<? extends IInventorySlot> inputSlots,
            List<? extends IInventorySlot> outputSlots,
            List<ItemStack> catalysts,
            net.minecraft.resources.ResourceLocation preferredRecipe,
            ResourceLocation[] lockedRecipes,
            String[] lockedSignatures,
            int[] contextRemaining,
            int[] requiredTicks
    ) {
        // Any null argument makes the call return false with nothing changed.
        if (level == null || inputSlots == null || outputSlots == null
                || lockedRecipes == null || lockedSignatures == null
                || contextRemaining == null || requiredTicks == null) {
            return false;
        }
        int lanes = inputSlots.size();
        // Fewer than two lanes leaves nothing to split, and a per-lane array shorter than the lane
        // count would fail on indexing.
        if (lanes < 2 || outputSlots.size() < lanes || lockedRecipes.length < lanes
                || lockedSignatures.length < lanes || contextRemaining.length < lanes || requiredTicks.length < lanes) {
            return false;
        }

        boolean changed = false;
        // Marks lanes already placed in a group or claimed as a target, so that each lane joins at
        // most one group per call.
        boolean[] handled = new boolean[lanes];
        for (int seed = 0; seed < lanes; seed++) {
            if (handled[seed]) {
                continue;
            }
            ItemStack seedInput = inputSlots.get(seed).getStack();
            Optional<NatureAuraRecipeBridge.AltarRecipeView> seedRecipe = ordinaryRecipe(
                    level, seedInput, catalysts, preferredRecipe, lockedRecipes[seed], lockedSignatures[seed],
                    contextRemaining[seed], requiredTicks[seed]
            );
            // With no single recipe, every recipe whose input accepts the seed is collected, and
            // the seed's output must take the result of each of them.
            List<NatureAuraRecipeBridge.AltarRecipeView> simultaneousRecipes = seedRecipe.isEmpty()
                    && isUnreservedInput(seedInput, lockedRecipes[seed], lockedSignatures[seed], contextRemaining[seed],
                    requiredTicks[seed])
                    ? NatureAuraRecipeScanner.scan(level.getRecipeManager()).stream()
                    .filter(recipe -> recipe.input().test(seedInput))
                    .toList()
                    : List.of();
            // A seed whose output cannot take its result, or one that has no candidate at all, is
            // skipped without forming a group.
            if (seedRecipe.isPresent()
                    ? !outputAccepts(outputSlots.get(seed), seedRecipe.get().output())
                    : simultaneousRecipes.isEmpty() || !outputAcceptsAll(outputSlots.get(seed), simultaneousRecipes)) {
                continue;
            }
            // A null recipeId marks the multi-candidate case, and later checks branch on it;
            // recipeSignature is then the empty string.
            ResourceLocation recipeId = seedRecipe.map(NatureAuraRecipeBridge.AltarRecipeView::id).orElse(null);
            String recipeSignature = seedRecipe.map(NatureAuraRecipeBridge::recipeSignature).orElse("");

            List<Integer> occupied = new ArrayList<>();
            long total = 0L;
            // Scanning starts at the seed itself, because every earlier lane has already been
            // tried as a seed.
            for (int slot = seed; slot < lanes; slot++) {
                ItemStack input = inputSlots.get(slot).getStack();
                // Only non-empty lanes holding the same item with the same components as the seed
                // can join.
                if (handled[slot] || input.isEmpty() || !ItemStack.isSameItemSameComponents(input, seedInput)) {
                    continue;
                }
                // In the multi-candidate case a member must be unreserved and its output must fit
                // every candidate. Otherwise it must fit the seed's output and resolve to the same
                // recipe id and signature.
                if (recipeId == null) {
                    if (!isUnreservedInput(input, lockedRecipes[slot], lockedSignatures[slot], contextRemaining[slot], requiredTicks[slot])
                            || !outputAcceptsAll(outputSlots.get(slot), simultaneousRecipes)) {
                        continue;
                    }
                } else {
                    if (!outputAccepts(outputSlots.get(slot), seedRecipe.get().output())) {
                        continue;
                    }
                    Optional<NatureAuraRecipeBridge.AltarRecipeView> candidate = ordinaryRecipe(
                            level, input, catalysts, preferredRecipe, lockedRecipes[slot], lockedSignatures[slot], contextRemaining[slot], requiredTicks[slot]
                    );
                    if (candidate.isEmpty()
                            || !recipeId.equals(candidate.get().id())
                            || !recipeSignature.equals(NatureAuraRecipeBridge.recipeSignature(candidate.get()))) {
                        continue;
                    }
                }
                occupied.add(slot);
                handled[slot] = true;
                // total is a long, so summing many stack counts cannot overflow before the
                // division.
                total += input.getCount();
            }
            if (occupied.isEmpty()) {
                continue;
            }

            List<Integer> targets = new ArrayList<>(occupied);
            // Adds free lanes until there is one lane per item. For example, a total of 3 in one
            // occupied lane adds at most two lanes. A free lane must be empty, unlocked, idle and
            // able to take the output, and it must accept one seed item in a simulated external
            // insert, so nothing moves yet.
            for (int slot = 0; slot < lanes && targets.size() < total; slot++) {
                if (!handled[slot] && inputSlots.get(slot).isEmpty() && lockedRecipes[slot] == null
                        && contextRemaining[slot] == 0 && requiredTicks[slot] == 0
                        && (recipeId == null ? outputAcceptsAll(outputSlots.get(slot), simultaneousRecipes)
                                : outputAccepts(outputSlots.get(slot), seedRecipe.get().output()))) {
                    ItemStack accepted = inputSlots.get(slot).insertItem(
                            seedInput.copyWithCount(1),
                            Action.SIMULATE,
                            AutomationType.EXTERNAL
                    );
                    if (accepted.isEmpty()) {
                        targets.add(slot);
                        handled[slot] = true;
                    }
                }
            }
            // A group that ends with a single lane has nothing to spread.
            if (targets.size() < 2) {
                continue;
            }

            int[] desired = new int[targets.size()];
            // Example: a total of 10 over 3 targets gives base 3 and remainder 1, so the shares
            // are 4, 3, 3. The extra items go to the first targets, which are the occupied lanes
            // in index order.
            int base = (int) (total / targets.size());
            int remainder = (int) (total % targets.size());
            boolean fits = true;
            boolean needsWrite = false;
            for (int index = 0; index < targets.size(); index++) {
                int slot = targets.get(index);
                desired[index] = base + (index < remainder ? 1 : 0);
                // A share above the item's stack size or the slot limit leaves the whole group
                // untouched.
                if (desired[index] > Math.min(seedInput.getMaxStackSize(), inputSlots.get(slot).getLimit(seedInput))) {
                    fits = false;
                    break;
                }
                // needsWrite stays false when every target already holds its share, so an already
                // balanced group reports no change.
                if (inputSlots.get(slot).getStack().getCount() != desired[index]) {
                    needsWrite = true;
                }
            }
            if (!fits || !needsWrite) {
                continue;
            }

            // Copies are taken before any write, so that a failure part way through can put every
            // target back as it was.
            ItemStack[] original = new ItemStack[targets.size()];
            for (int index = 0; index < targets.size(); index++) {
                original[index] = inputSlots.get(targets.get(index)).getStack().copy();
            }
            try {
                for (int index = 0; index < targets.size(); index++) {
                    if (original[index].getCount() != desired[index]) {
                        // Lanes already holding their share are not written. Each write is a copy
                        // of the seed with the new count, so empty targets receive the seed's item
                        // and components.
                        inputSlots.get(targets.get(index)).setStack(seedInput.copyWithCount(desired[index]));
                    }
                }
            } catch (RuntimeException | Error exception) {
                for (int index = 0; index < targets.size(); index++) {
                    inputSlots.get(targets.get(index)).setStack(original[index]);
                }
                throw exception;
            }
            // The call returns true as soon as any one group has been rewritten.
            changed = true;
        }
        return changed;
    }

    /**
     * Gives the recipe a lane may run with this input. There is none for an empty input, a lane
     * with context remaining, a pattern-marked input, or an unlocked lane with nonzero
     * requiredTicks. Otherwise the bridge lookup is used, and for a locked lane its result must
     * match both the locked id and the locked signature.
     */
    private static Optional<NatureAuraRecipeBridge.AltarRecipeView> ordinaryRecipe(
            Level level,
            ItemStack input,
            List<ItemStack> catalysts,
            net.minecraft.resources.ResourceLocation preferredRecipe,
            ResourceLocation lockedRecipe,
            String lockedSignature,
            int contextRemaining,
            int requiredTicks
    ) {
        if (input.isEmpty() || contextRemaining != 0 || NatureAuraRecipeBridge.hasPatternRecipeMarker(input)) {
            return Optional.empty();
        }
        if (lockedRecipe == null && requiredTicks != 0) {
            return Optional.empty();
        }
        Optional<NatureAuraRecipeBridge.AltarRecipeView> recipe = NatureAuraRecipeBridge.findAltarRecipe(level, input, catalysts, null, preferredRecipe);
        if (recipe.isEmpty()) {
            return recipe;
        }
        if (lockedRecipe != null && (!lockedRecipe.equals(recipe.get().id())
                || !NatureAuraRecipeBridge.recipeSignature(recipe.get()).equals(lockedSignature))) {
            return Optional.empty();
        }
        return recipe;
    }

    private static boolean outputAccepts(IInventorySlot output, ItemStack result) {
        ItemStack current = output.getStack();
        // The output slot must be empty or hold the same item and components. The long cast keeps
        // the sum from overflowing. Example: 60 held plus 8 produced, with a maximum of 64, is
        // rejected.
        return (current.isEmpty() || ItemStack.isSameItemSameComponents(current, result))
                && (long) current.getCount() + result.getCount() <= Math.min(result.getMaxStackSize(), output.getLimit(result));
    }

    private static boolean outputAcceptsAll(
            IInventorySlot output,
            List<NatureAuraRecipeBridge.AltarRecipeView> recipes
    ) {
        // allMatch passes on an empty list; the seed check already rejects an empty candidate list
        // before this result matters.
        return recipes.stream().allMatch(recipe -> outputAccepts(output, recipe.output()));
    }

    private static boolean isUnreservedInput(
            ItemStack input,
            ResourceLocation lockedRecipe,
            String lockedSignature,
            int contextRemaining,
            int requiredTicks
    ) {
        // A lane is unreserved only if its input is non-empty, it has no lock, its signature is
        // null or blank, both counters are zero and the input carries no pattern marker.
        return !input.isEmpty() && lockedRecipe == null
                && (lockedSignature == null || lockedSignature.isBlank())
                && contextRemaining == 0 && requiredTicks == 0
                && !NatureAuraRecipeBridge.hasPatternRecipeMarker(input);
    }
}
