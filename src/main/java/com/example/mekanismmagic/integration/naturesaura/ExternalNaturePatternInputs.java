/*
 * Validates automation pattern data. compact merges input stacks that share item and components
 * into one entry with the summed amount. It rejects the whole list as empty when the list is
 * empty, holds a null, an empty stack or an amount outside 1 to Integer.MAX_VALUE, or when a
 * merged sum exceeds that limit. matchesSingleOutput checks that a pattern declares exactly one
 * output whose item, components and count equal an expected stack.
 */
package com.example.mekanismmagic.integration.naturesaura;

import com.example.mekanismmagic.api.IMekanismMagicAutomation.PatternStack;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.world.item.ItemStack;

final class ExternalNaturePatternInputs {
    private ExternalNaturePatternInputs() {
    }

    static Optional<List<PatternStack>> compact(List<PatternStack> inputs) {
        if (inputs == null || inputs.isEmpty()) {
            return Optional.empty();
        }
        List<PatternStack> grouped = new ArrayList<>();
        for (PatternStack input : inputs) {
            if (input == null
                || input.stack().isEmpty()
                || input.amount() <= 0L
                || input.amount() > Integer.MAX_VALUE) {
                return Optional.empty();
            }
            ItemStack stack = input.stack();
            int existing = -1;
            // A linear search finds the first group with the same item and components; lists are
            // small, so the quadratic cost is accepted.
            for (int index = 0; index < grouped.size(); index++) {
                if (ItemStack.isSameItemSameComponents(grouped.get(index).stack(), stack)) {
                    existing = index;
                    break;
                }
            }
            if (existing < 0) {
                grouped.add(input);
                continue;
            }
            // Merging keeps the first entry's position; for example 40 of A, 10 of B and 30 of A
            // become 70 of A followed by 10 of B.
            long amount = grouped.get(existing).amount() + input.amount();
            // The sum is done in long, so an overflow past Integer.MAX_VALUE is detected instead
            // of wrapping.
            if (amount > Integer.MAX_VALUE) {
                return Optional.empty();
            }
            // The merged entry carries the later input's stack together with the summed amount.
            grouped.set(existing, new PatternStack(stack, amount));
        }
        // The result is an unmodifiable copy of the grouped list.
        return Optional.of(List.copyOf(grouped));
    }

    static boolean matchesSingleOutput(List<PatternStack> outputs, ItemStack expected) {
        if (outputs == null || outputs.size() != 1 || expected.isEmpty()) {
            return false;
        }
        PatternStack declared = outputs.getFirst();
        // The declared count must equal the expected stack's count exactly, so a pattern declaring
        // more or less of the same item does not match.
        return declared != null
            && !declared.stack().isEmpty()
            && declared.amount() == expected.getCount()
            && ItemStack.isSameItemSameComponents(declared.stack(), expected);
    }
}
