// Stand-in for AE2's EncodingHelper: only the members this mod calls.
package appeng.integration.modules.itemlists;

import appeng.api.config.Actionable;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.GenericStack;
import appeng.menu.me.items.PatternEncodingTermMenu;

import java.util.List;

public final class EncodingHelper {
    private EncodingHelper() {
    }

    /**
     * Puts a processing recipe into the terminal's slots: for each input slot, the first choice the
     * network holds, else the first choice; the outputs as given. Slots beyond the terminal's are
     * dropped.
     */
    public static void encodeProcessingRecipe(PatternEncodingTermMenu menu, List<List<GenericStack>> inputs,
            List<GenericStack> outputs) {
        menu.clear();
        GenericStack[] inputSlots = menu.getProcessingInputSlots();
        IActionSource source = IActionSource.ofPlayer(menu.getPlayer());
        for (int i = 0; i < inputs.size() && i < inputSlots.length; i++) {
            List<GenericStack> choices = inputs.get(i);
            if (choices.isEmpty()) {
                continue;
            }
            inputSlots[i] = choices.stream()
                    .filter(choice -> menu.getStorage().extract(choice.what(), 1, Actionable.SIMULATE, source) > 0)
                    .findFirst().orElse(choices.getFirst());
        }
        GenericStack[] outputSlots = menu.getProcessingOutputSlots();
        for (int i = 0; i < outputs.size() && i < outputSlots.length; i++) {
            outputSlots[i] = outputs.get(i);
        }
    }
}
