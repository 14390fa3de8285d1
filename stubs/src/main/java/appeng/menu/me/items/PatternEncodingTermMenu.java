// Stand-in for AE2's PatternEncodingTermMenu: only the members this mod calls. It holds the
// processing-mode input and output slots of the pattern being encoded.
package appeng.menu.me.items;

import appeng.api.stacks.GenericStack;
import appeng.api.storage.MEStorage;
import appeng.menu.me.common.MEStorageMenu;

import java.util.Arrays;

import net.minecraft.world.entity.player.Player;

public class PatternEncodingTermMenu extends MEStorageMenu {
    private final GenericStack[] processingInputs = new GenericStack[81];
    private final GenericStack[] processingOutputs = new GenericStack[27];

    public PatternEncodingTermMenu(int id, Player player, MEStorage storage) {
        super(null, id, player, storage);
    }

    /** The input slots; an empty slot is null. */
    public GenericStack[] getProcessingInputSlots() {
        return processingInputs;
    }

    /** The output slots; an empty slot is null. */
    public GenericStack[] getProcessingOutputSlots() {
        return processingOutputs;
    }

    public void clear() {
        Arrays.fill(processingInputs, null);
        Arrays.fill(processingOutputs, null);
    }
}
