// Stand-in for AE2's ICraftingMachine: only the members this mod calls.
package appeng.api.implementations.blockentities;

import appeng.api.crafting.IPatternDetails;
import appeng.api.stacks.KeyCounter;

import net.minecraft.core.Direction;

/** A block a pattern provider can push a whole pattern's inputs into. */
public interface ICraftingMachine {
    PatternContainerGroup getCraftingMachineInfo();

    boolean pushPattern(IPatternDetails patternDetails, KeyCounter[] inputs, Direction ejectionDirection);

    boolean acceptsPlans();
}
