// Stand-in for AE2's IPatternDetails: only the members this mod calls.
package appeng.api.crafting;

import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.GenericStack;
import appeng.api.stacks.KeyCounter;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/** A decoded pattern: its encoded item, its inputs (each with alternatives) and outputs. */
public interface IPatternDetails {
    AEItemKey getDefinition();

    IInput[] getInputs();

    List<GenericStack> getOutputs();

    default boolean supportsPushInputsToExternalInventory() {
        return true;
    }

    /** Hands every input in the holders to the sink. */
    default void pushInputsToExternalInventory(KeyCounter[] inputHolder, PatternInputSink inputSink) {
        for (KeyCounter holder : inputHolder) {
            holder.forEach(entry -> inputSink.pushInput(entry.getKey(), entry.getLongValue()));
        }
    }

    default PatternDetailsTooltip getTooltip(Level level, TooltipFlag flag) {
        PatternDetailsTooltip tooltip = new PatternDetailsTooltip(Component.literal("Processing"));
        for (IInput input : getInputs()) {
            GenericStack first = input.getPossibleInputs()[0];
            tooltip.addInput(first.what(), first.amount() * input.getMultiplier());
        }
        for (GenericStack output : getOutputs()) {
            tooltip.addOutput(output.what(), output.amount());
        }
        return tooltip;
    }

    @FunctionalInterface
    interface PatternInputSink {
        void pushInput(AEKey key, long amount);
    }

    interface IInput {
        GenericStack[] getPossibleInputs();

        long getMultiplier();

        boolean isValid(AEKey input, Level level);

        @Nullable
        AEKey getRemainingKey(AEKey template);
    }
}
