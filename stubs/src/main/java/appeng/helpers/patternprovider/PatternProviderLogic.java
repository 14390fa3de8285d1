// Stand-in for AE2's PatternProviderLogic: only the members this mod calls. It holds pattern
// items, decodes them, and pushes a pattern's inputs into a crafting machine next to it.
package appeng.helpers.patternprovider;

import appeng.api.AECapabilities;
import appeng.api.crafting.IPatternDetails;
import appeng.api.implementations.blockentities.ICraftingMachine;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.KeyCounter;
import appeng.crafting.pattern.AEPatternDecoder;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class PatternProviderLogic {
    private final Level level;
    private final BlockPos pos;
    private final List<ItemStack> patternInventory = new ArrayList<>();
    private final List<IPatternDetails> patterns = new ArrayList<>();

    public PatternProviderLogic(Level level, BlockPos pos) {
        this.level = level;
        this.pos = pos;
    }

    public boolean isClientSide() {
        return level.isClientSide();
    }

    public void addPattern(ItemStack pattern) {
        patternInventory.add(pattern.copy());
        updatePatterns();
    }

    public void updatePatterns() {
        patterns.clear();
        for (ItemStack stack : patternInventory) {
            IPatternDetails details = AEPatternDecoder.INSTANCE.decodePattern(AEItemKey.of(stack), level);
            if (details != null) {
                patterns.add(details);
            }
        }
    }

    public List<IPatternDetails> getAvailablePatterns() {
        return List.copyOf(patterns);
    }

    /** Offers the inputs to each neighbouring crafting machine in turn, through the side facing us. */
    public boolean pushPattern(IPatternDetails pattern, KeyCounter[] inputs) {
        if (!patterns.contains(pattern)) {
            return false;
        }
        for (Direction direction : Direction.values()) {
            ICraftingMachine machine = level.getCapability(AECapabilities.CRAFTING_MACHINE,
                    pos.relative(direction), direction.getOpposite());
            // Only crafting machines take the inputs here, and blocking mode is never checked. An
            // AE2 pattern provider also pushes into any ordinary inventory next to it, and in
            // blocking mode it waits while that target still holds pattern inputs.
            if (machine != null && machine.acceptsPlans()
                    && machine.pushPattern(pattern, inputs, direction.getOpposite())) {
                return true;
            }
        }
        return false;
    }
}
