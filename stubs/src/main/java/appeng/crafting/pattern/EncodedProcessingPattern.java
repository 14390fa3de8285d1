// Stand-in for AE2's EncodedProcessingPattern: only the members this mod calls.
package appeng.crafting.pattern;

import appeng.api.stacks.GenericStack;

import java.util.Collections;
import java.util.List;

/** The component of an encoded processing pattern: input and output slots, empty ones null. */
public record EncodedProcessingPattern(List<GenericStack> sparseInputs, List<GenericStack> sparseOutputs) {
    public EncodedProcessingPattern {
        sparseInputs = Collections.unmodifiableList(new java.util.ArrayList<>(sparseInputs));
        sparseOutputs = Collections.unmodifiableList(new java.util.ArrayList<>(sparseOutputs));
    }
}
