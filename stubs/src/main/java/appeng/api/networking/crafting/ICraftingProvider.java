// Stand-in for AE2's ICraftingProvider: only the members this mod calls.
package appeng.api.networking.crafting;

import appeng.api.crafting.IPatternDetails;
import appeng.api.stacks.KeyCounter;

import java.util.List;

/** A grid node service that offers patterns and takes their inputs when a craft runs. */
public interface ICraftingProvider {
    List<IPatternDetails> getAvailablePatterns();

    boolean pushPattern(IPatternDetails patternDetails, KeyCounter[] inputHolder);

    boolean isBusy();
}
