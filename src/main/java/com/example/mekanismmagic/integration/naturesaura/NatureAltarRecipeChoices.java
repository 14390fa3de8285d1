/*
 * Finds the first input lane whose item matches more than one altar recipe, and lets the player
 * step through that set. firstAmbiguous scans the lanes in order and skips lanes the predicate
 * rejects, empty stacks and stacks with a pattern recipe marker. A Choice keeps a snapshot of that
 * input and its recipe list. next() finds the recipe that currently resolves for the given id and
 * returns the id after it, wrapping at the end. selectedOutput turns a chosen id back into a copy
 * of that recipe's output.
 */
package com.example.mekanismmagic.integration.naturesaura;

import java.util.List;
import java.util.Optional;
import java.util.function.IntPredicate;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Models player choice among an input's complete Nature's Aura altar recipe set.
 */
public final class NatureAltarRecipeChoices {

    private NatureAltarRecipeChoices() {}

    public static Optional<Choice> firstAmbiguous(
            Level level,
            List<ItemStack> inputs,
            List<ItemStack> catalysts,
            IntPredicate eligibleLane
    ) {
        // catalysts is not checked here and goes unchanged to the bridge.
        if (level == null || inputs == null || eligibleLane == null) {
            return Optional.empty();
        }
        for (int slot = 0; slot < inputs.size(); slot++) {
            ItemStack input = inputs.get(slot);
            if (!eligibleLane.test(slot) || input == null || input.isEmpty()
                    || NatureAuraRecipeBridge.hasPatternRecipeMarker(input)) {
                continue;
            }
            var recipes = NatureAuraRecipeBridge.matchingAltarRecipes(level, input, catalysts);
            // A lane with zero or one match needs no choice. Only the first lane with two or more
            // matches is returned.
            if (recipes.size() > 1) {
                return Optional.of(new Choice(input, recipes));
            }
        }
        return Optional.empty();
    }

    public record Choice(ItemStack input, List<NatureAuraRecipeBridge.AltarRecipeView> recipes) {
        /**
         * Copying the stack and taking an unmodifiable list keeps later edits to the caller's
         * stack or list out of the choice.
         */
        public Choice {
            input = input.copy();
            recipes = List.copyOf(recipes);
        }

        public ResourceLocation next(
                Level level,
                List<ItemStack> catalysts,
                ResourceLocation currentId
        ) {
            ResourceLocation active = NatureAuraRecipeBridge.findAltarRecipe(
                    level, input, catalysts, null, currentId)
                    .map(NatureAuraRecipeBridge.AltarRecipeView::id)
                    .orElse(null);
            // Stays -1 when the active id is null or absent from the list, so the modulo below
            // selects index 0.
            int index = -1;
            for (int candidate = 0; candidate < recipes.size(); candidate++) {
                if (recipes.get(candidate).id().equals(active)) {
                    index = candidate;
                    break;
                }
            }
            // Example with three recipes: active at index 2 gives (2 + 1) % 3 = 0, which wraps to
            // the first, and no match gives (-1 + 1) % 3 = 0. Choices built by firstAmbiguous hold
            // at least two recipes.
            return recipes.get((index + 1) % recipes.size()).id();
        }

        public ItemStack selectedOutput(
                Level level,
                List<ItemStack> catalysts,
                ResourceLocation selectedId
        ) {
            // Returns an empty stack when the id no longer resolves for this input and these
            // catalysts.
            return NatureAuraRecipeBridge.findAltarRecipe(
                    level, input, catalysts, null, selectedId)
                    .map(recipe -> recipe.output().copy())
                    .orElse(ItemStack.EMPTY);
        }
    }
}
