// Stand-in for AE2's PatternEncodingTermMenu: only the members this mod calls. It holds the
// processing-mode input and output slots of the pattern being encoded.
package appeng.menu.me.items;

import appeng.api.ids.AEComponents;
import appeng.api.stacks.GenericStack;
import appeng.api.storage.MEStorage;
import appeng.core.AppEngBootstrap;
import appeng.crafting.pattern.EncodedProcessingPattern;
import appeng.menu.me.common.MEStorageMenu;

import java.util.Arrays;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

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

    /** The encode button: a processing pattern item holding the slots as they are. */
    public ItemStack encode() {
        // The pattern is made from nothing here. In AE2, the encode button needs a blank pattern
        // in its slot and uses it up.
        ItemStack pattern = new ItemStack(AppEngBootstrap.PROCESSING_PATTERN);
        pattern.set(AEComponents.ENCODED_PROCESSING_PATTERN,
                new EncodedProcessingPattern(Arrays.asList(processingInputs), Arrays.asList(processingOutputs)));
        return pattern;
    }

    public void clear() {
        Arrays.fill(processingInputs, null);
        Arrays.fill(processingOutputs, null);
    }
}
