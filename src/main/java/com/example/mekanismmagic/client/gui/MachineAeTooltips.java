/*
 * Turns a MachineAeResourceHooks.Snapshot into tooltip text. The text starts with a title and the
 * supply, network and channel states. Then there is one line per resource whose bit is set in the
 * snapshot's resource mask. tooltip joins the lines with newlines into the single component that
 * Tooltip.create expects.
 */
package com.example.mekanismmagic.client.gui;

import com.example.mekanismmagic.integration.common.network.MachineAeResourceHooks;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

public final class MachineAeTooltips {

    /**
     * These two arrays are parallel, and each index is also the channel passed to lastEssence, so
     * their orders must match.
     */
    private static final int[] ESSENCE_BITS = {MachineAeResourceHooks.ESSENCE_AUREAL,
            MachineAeResourceHooks.ESSENCE_SOULS, MachineAeResourceHooks.ESSENCE_BLOOD,
            MachineAeResourceHooks.ESSENCE_EXPERIENCE};
    private static final String[] ESSENCE_NAMES =
            {"aureal", "souls", "blood", "experience"};

    private MachineAeTooltips() {}

    public static List<Component> tooltipLines(MachineAeResourceHooks.Snapshot snapshot) {
        List<Component> lines = new ArrayList<>();
        lines.add(Component.translatable("gui.mekanism_magic.ae_config.title"));
        lines.add(Component.translatable("gui.mekanism_magic.ae_resource.supply",
                Component.translatable(snapshot.enabled()
                        ? "gui.mekanism_magic.ae_resource.enabled"
                        : "gui.mekanism_magic.ae_resource.disabled")));
        lines.add(Component.translatable("gui.mekanism_magic.ae_resource.network",
                Component.translatable(snapshot.connected()
                        ? "gui.mekanism_magic.ae_resource.connected"
                        : "gui.mekanism_magic.ae_resource.disconnected")));
        lines.add(Component.translatable("gui.mekanism_magic.ae_resource.channel",
                Component.translatable(snapshot.active()
                        ? "gui.mekanism_magic.ae_resource.channel_active"
                        : "gui.mekanism_magic.ae_resource.channel_inactive")));
        addResourceLine(lines, snapshot, MachineAeResourceHooks.ENERGY, "gui.mekanism_magic.ae_resource.energy",
                snapshot.lastEnergyJ(), true);
        addResourceLine(lines, snapshot, MachineAeResourceHooks.SOURCE, "gui.mekanism_magic.ae_resource.source",
                snapshot.lastSource(), false);
        addResourceLine(lines, snapshot, MachineAeResourceHooks.AURA, "gui.mekanism_magic.ae_resource.aura",
                snapshot.lastAura(), false);
        for (int channel = 0; channel < ESSENCE_BITS.length; channel++) {
            addResourceLine(lines, snapshot, ESSENCE_BITS[channel],
                    "gui.mekanism_magic.ae_resource.essence." + ESSENCE_NAMES[channel],
                    snapshot.lastEssence(channel), false);
        }
        // The caller gets a copy that cannot be modified.
        return List.copyOf(lines);
    }

    /**
     * Resources outside resourceMask get no line. The state is chosen in order: disabled if the
     * bit is not in enabledMask, waiting if the channel is inactive, standby if the bit is not in
     * transferMask, otherwise the recent amount. Energy uses the joules key and essence bits use
     * the essence key. For example, an enabled source on an active channel with no transfer bit
     * shows standby.
     */
    private static void addResourceLine(List<Component> lines,
            MachineAeResourceHooks.Snapshot snapshot, int mask, String key, long amount,
            boolean joules) {
        if ((snapshot.resourceMask() & mask) == 0) {
            return;
        }
        Component state;
        if ((snapshot.enabledMask() & mask) == 0) {
            state = Component.translatable("gui.mekanism_magic.ae_resource.disabled");
        } else if (!snapshot.active()) {
            state = Component.translatable("gui.mekanism_magic.ae_resource.waiting");
        } else if ((snapshot.transferMask() & mask) == 0) {
            state = Component.translatable("gui.mekanism_magic.ae_resource.standby");
        } else {
            state = Component.translatable(
                    joules ? "gui.mekanism_magic.ae_resource.recent_joules"
                            : (mask & MachineAeResourceHooks.ESSENCE_MASK) != 0
                                    ? "gui.mekanism_magic.ae_resource.recent_essence"
                                    : "gui.mekanism_magic.ae_resource.recent",
                    amount);
        }
        lines.add(Component.translatable(key, state));
    }

    public static Component tooltip(MachineAeResourceHooks.Snapshot snapshot) {
        MutableComponent result = Component.empty();
        boolean first = true;
        for (Component line : tooltipLines(snapshot)) {
            // A newline goes between lines but not before the first; the list always has at least
            // the four header lines.
            if (!first) {
                result.append("\n");
            }
            result.append(line);
            first = false;
        }
        return result;
    }
}
