// Stand-in for AE2's AEProcessingPattern: only the members this mod calls.
package appeng.crafting.pattern;

import appeng.api.crafting.IPatternDetails;
import appeng.api.ids.AEComponents;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.GenericStack;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.level.Level;

/** A processing pattern decoded from its item: equal input keys and equal outputs are merged. */
public final class AEProcessingPattern implements IPatternDetails {
    private final AEItemKey definition;
    private final IInput[] inputs;
    private final List<GenericStack> outputs;

    public AEProcessingPattern(AEItemKey definition) {
        EncodedProcessingPattern encoded = definition.get(AEComponents.ENCODED_PROCESSING_PATTERN);
        if (encoded == null) {
            throw new IllegalArgumentException("Not an encoded processing pattern: " + definition);
        }
        this.definition = definition;
        this.inputs = condense(encoded.sparseInputs()).stream()
                .map(stack -> (IInput) new Input(stack)).toArray(IInput[]::new);
        this.outputs = condense(encoded.sparseOutputs());
        if (inputs.length == 0 || outputs.isEmpty()) {
            throw new IllegalArgumentException("A processing pattern needs inputs and outputs");
        }
    }

    private static List<GenericStack> condense(List<GenericStack> sparse) {
        Map<AEKey, Long> merged = new LinkedHashMap<>();
        for (GenericStack stack : sparse) {
            if (stack != null && stack.amount() > 0) {
                merged.merge(stack.what(), stack.amount(), Math::addExact);
            }
        }
        return merged.entrySet().stream().map(entry -> new GenericStack(entry.getKey(), entry.getValue())).toList();
    }

    @Override
    public AEItemKey getDefinition() {
        return definition;
    }

    @Override
    public IInput[] getInputs() {
        return inputs.clone();
    }

    @Override
    public List<GenericStack> getOutputs() {
        return outputs;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof AEProcessingPattern pattern && definition.equals(pattern.definition);
    }

    @Override
    public int hashCode() {
        return definition.hashCode();
    }

    private record Input(GenericStack template) implements IInput {
        @Override
        public GenericStack[] getPossibleInputs() {
            return new GenericStack[] {template};
        }

        @Override
        public long getMultiplier() {
            // Every input here carries its full amount in its template and a multiplier of 1;
            // AE2's processing pattern input instead holds the key with amount 1 and gives the
            // amount as its multiplier.
            return 1;
        }

        @Override
        public boolean isValid(AEKey input, Level level) {
            return template.what().equals(input);
        }

        @Override
        public AEKey getRemainingKey(AEKey template) {
            return null;
        }
    }
}
