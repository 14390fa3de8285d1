// Stand-in for Minecraft's StateDefinition: only the members this mod calls. The stand-in blocks
// have no properties, so a block's only state is its default one.
package net.minecraft.world.level.block.state;

import java.util.List;

public class StateDefinition<O, S> {
    private final List<S> states;

    public StateDefinition(List<S> states) {
        this.states = List.copyOf(states);
    }

    public List<S> getPossibleStates() {
        return states;
    }
}
