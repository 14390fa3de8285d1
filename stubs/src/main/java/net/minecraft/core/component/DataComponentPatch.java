// Stand-in for Minecraft's DataComponentPatch: the components set on one stack.
package net.minecraft.core.component;

import java.util.Map;

/**
 * Holds only set values; the game's patch also records removed components.
 */
public final class DataComponentPatch {
    public static final DataComponentPatch EMPTY = new DataComponentPatch(Map.of());
    private final Map<DataComponentType<?>, Object> values;

    public DataComponentPatch(Map<DataComponentType<?>, Object> values) {
        this.values = Map.copyOf(values);
    }

    public boolean isEmpty() {
        return values.isEmpty();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof DataComponentPatch patch && patch.values.equals(values);
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }
}
