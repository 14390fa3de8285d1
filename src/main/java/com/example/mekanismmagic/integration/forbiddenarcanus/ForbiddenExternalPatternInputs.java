/*
 * Validates and merges the input stacks of an automation pattern, and checks a produced stack
 * against the pattern's single expected output.
 */
package com.example.mekanismmagic.integration.forbiddenarcanus;

import com.example.mekanismmagic.api.IMekanismMagicAutomation;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.world.item.ItemStack;

final class ForbiddenExternalPatternInputs {

    private ForbiddenExternalPatternInputs() {
    }

    /**
     * Merges entries whose stacks share item and components, keeping first-seen order and the
     * first entry's stack, and returns an immutable copy. For example, A×3, B×1, A×2 becomes A×5,
     * B×1. The whole list is rejected with empty if the list itself is null or empty, or if any
     * entry is null, empty, non-positive or above Integer.MAX_VALUE.
     */
    static Optional<List<IMekanismMagicAutomation.PatternStack>> normalize(
            List<IMekanismMagicAutomation.PatternStack> inputs) {
        if (inputs == null || inputs.isEmpty()) {
            return Optional.empty();
        }
        final List<IMekanismMagicAutomation.PatternStack> merged = new ArrayList<>();
        for (IMekanismMagicAutomation.PatternStack input : inputs) {
            if (input == null || input.stack().isEmpty() || input.amount() <= 0
                    || input.amount() > Integer.MAX_VALUE) {
                return Optional.empty();
            }
            int matching = -1;
            for (int index = 0; index < merged.size(); index++) {
                if (ItemStack.isSameItemSameComponents(merged.get(index).stack(), input.stack())) {
                    matching = index;
                    break;
                }
            }
            if (matching < 0) {
                merged.add(input);
                continue;
            }
            final IMekanismMagicAutomation.PatternStack previous = merged.get(matching);
            // Both amounts are at most Integer.MAX_VALUE here, so the long sum cannot wrap. For
            // example, 2,000,000,000 + 200,000,000 passes the int limit and fails the whole list.
            final long amount = previous.amount() + input.amount();
            if (amount > Integer.MAX_VALUE) {
                return Optional.empty();
            }
            merged.set(matching, new IMekanismMagicAutomation.PatternStack(previous.stack(), amount));
        }
        return Optional.of(List.copyOf(merged));
    }

    /**
     * True only when the pattern lists exactly one output and the actual stack is non-empty with
     * the same item, components and exact count. A pattern with more than one output never
     * matches.
     */
    static boolean matchesPrimaryOutput(List<IMekanismMagicAutomation.PatternStack> outputs,
            ItemStack actual) {
        return outputs != null && outputs.size() == 1 && outputs.getFirst() != null
                && !actual.isEmpty() && outputs.getFirst().amount() == actual.getCount()
                && ItemStack.isSameItemSameComponents(outputs.getFirst().stack(), actual);
    }
}
