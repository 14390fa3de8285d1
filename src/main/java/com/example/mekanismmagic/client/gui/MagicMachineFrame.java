package com.example.mekanismmagic.client.gui;

import com.example.mekanismmagic.container.MachineFrameLayout;

import java.util.Map;
import java.util.WeakHashMap;

import mekanism.client.gui.IGuiWrapper;
import mekanism.client.gui.element.GuiInsetElement;

import net.minecraft.client.gui.components.events.GuiEventListener;

/**
 * Moves the side tabs of a machine screen to the column given by the machine
 * frame layout.
 */
public final class MagicMachineFrame {
    /** Remembers each tab's original X and the X it was moved to, so repeated calls do not shift it again. */
    private static final Map<GuiInsetElement<?>, Anchor> ANCHORS = new WeakHashMap<>();

    private MagicMachineFrame() {
    }

    public static void alignSideTabs(IGuiWrapper gui, Iterable<? extends GuiEventListener> children) {
        for (GuiEventListener child : children) {
            if (!(child instanceof GuiInsetElement<?> tab)) {
                continue;
            }
            int current = tab.getRelativeX();
            // Only the X position is adjusted; the vertical position stays as Mekanism set it.
            Anchor previous = ANCHORS.get(tab);
            // If the tab still sits at the X this class gave it, the remembered original X is
            // reused, so repeated calls don't shift it again. Any other X means the tab was placed
            // anew and becomes the new original.
            int logical = previous != null && current == previous.appliedX() ? previous.contentX() : current;
            int target = MachineFrameLayout.sideTabX(logical, gui.getXSize());
            if (current != target) {
                // Moves by the difference only; the Y offset is always 0.
                tab.move(target - current, 0);
            }
            ANCHORS.put(tab, new Anchor(logical, target));
        }
    }

    private record Anchor(int contentX, int appliedX) {
    }
}
