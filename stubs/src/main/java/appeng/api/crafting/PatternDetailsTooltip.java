// Stand-in for AE2's PatternDetailsTooltip: only the members this mod calls.
package appeng.api.crafting;

import appeng.api.stacks.AEKey;
import appeng.api.stacks.GenericStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

/** What a pattern's tooltip shows: how it crafts, inputs, outputs and extra properties. */
public final class PatternDetailsTooltip {
    /**
     * There are no getters, so the stored parts cannot be read back, while AE2's own class exposes
     * them.
     */
    private final Component outputMethod;
    private final List<GenericStack> inputs = new ArrayList<>();
    private final List<GenericStack> outputs = new ArrayList<>();
    private final List<Property> properties = new ArrayList<>();

    public PatternDetailsTooltip(Component outputMethod) {
        this.outputMethod = outputMethod;
    }

    public void addInput(AEKey what, long amount) {
        inputs.add(new GenericStack(what, amount));
    }

    public void addOutput(AEKey what, long amount) {
        outputs.add(new GenericStack(what, amount));
    }

    public void addProperty(Component name, Component value) {
        properties.add(new Property(name, value));
    }

    public record Property(Component name, Component value) {
    }
}
