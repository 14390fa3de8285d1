// Stand-in for AE2's PatternContainerGroup: only the members this mod calls.
package appeng.api.implementations.blockentities;

import appeng.api.stacks.AEItemKey;

import java.util.List;

import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;

/** How pattern access terminals group a pattern container: icon, name and tooltip. */
public record PatternContainerGroup(@Nullable AEItemKey icon, Component name, List<Component> tooltip) {
    /**
     * A fixed literal name here; AE2 uses a translatable text.
     */
    private static final PatternContainerGroup NOTHING = new PatternContainerGroup(null, Component.literal("Nothing"), List.of());

    public static PatternContainerGroup nothing() {
        return NOTHING;
    }
}
