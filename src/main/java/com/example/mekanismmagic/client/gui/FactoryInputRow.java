/*
 * Moves a factory menu's top-row slots three pixels down for display and puts them back later.
 * prepare first disposes any previous row. It then picks every container slot at Y 13 whose
 * inventory slot is a factory input, an energy slot, or one of the tile's pattern inputs, and
 * checks that each picked role appears only once in the menu. The constructor repositions the
 * chosen slots through RetainedSlotAccess, and dispose restores them. A caller should therefore
 * keep the returned row and pass it back into prepare on the next call.
 */
package com.example.mekanismmagic.client.gui;

import com.example.mekanismmagic.api.IMekanismMagicAutomation;
import com.example.mekanismmagic.container.RetainedSlotAccess;

import java.util.ArrayList;
import java.util.List;

import mekanism.api.inventory.IInventorySlot;
import mekanism.common.inventory.container.slot.InventoryContainerSlot;
import mekanism.common.inventory.container.tile.MekanismTileContainer;
import mekanism.common.inventory.slot.EnergyInventorySlot;
import mekanism.common.inventory.slot.FactoryInputInventorySlot;

public final class FactoryInputRow {

    public static final int ORIGINAL_Y = 13;
    public static final int PRESENTED_Y = ORIGINAL_Y + 3;

    private final List<InventoryContainerSlot> slots;

    private FactoryInputRow(List<InventoryContainerSlot> slots) {
        // Keeps an immutable copy so that dispose restores exactly the slots moved here.
        this.slots = List.copyOf(slots);
        for (InventoryContainerSlot slot : slots) {
            ((RetainedSlotAccess) slot).mekanismMagic$positionRetainedSlot(
                    slot.x,
                    PRESENTED_Y,
                    true);
        }
    }

    public static FactoryInputRow prepare(
            FactoryInputRow previous,
            MekanismTileContainer<?> menu) {

        if (previous != null) {
            previous.dispose();
        }

        // Tiles without the automation interface add no pattern roles, leaving only the slot-type
        // checks.
        List<IInventorySlot> topRoles
                = menu.getTileEntity() instanceof IMekanismMagicAutomation automation
                ? automation.mekanismMagicPatternInputs()
                : List.of();

        List<InventoryContainerSlot> found = new ArrayList<>();

        for (InventoryContainerSlot slot : menu.getInventoryContainerSlots()) {
            if (!needsPresentation(
                    slot.getInventorySlot(),
                    slot.y,
                    topRoles)) {
                continue;
            }

            // Counts, by identity, how many container slots wrap this inventory slot. A count
            // other than one, or a slot not implementing RetainedSlotAccess, throws instead of
            // moving anything.
            long roleCount = menu.getInventoryContainerSlots().stream()
                    .filter(candidate -> candidate.getInventorySlot() == slot.getInventorySlot())
                    .count();

            if (roleCount != 1L || !(slot instanceof RetainedSlotAccess)) {
                throw new IllegalStateException(
                        "Factory input row needs one original menu slot per role");
            }

            found.add(slot);
        }

        return new FactoryInputRow(found);
    }

    /**
     * Without pattern roles, only factory input and energy slots qualify.
     */
    public static boolean needsPresentation(
            IInventorySlot slot,
            int originalY) {
        return needsPresentation(slot, originalY, List.of());
    }

    public static boolean needsPresentation(
            IInventorySlot slot,
            int originalY,
            List<IInventorySlot> topRoles) {

        // Y must equal exactly 13. For example, an energy slot at Y 13 qualifies but the same slot
        // at Y 14 does not. Pattern roles match by identity, not by equality.
        return originalY == ORIGINAL_Y
                && (slot instanceof FactoryInputInventorySlot
                || slot instanceof EnergyInventorySlot
                || topRoles.stream().anyMatch(role -> role == slot));
    }

    /**
     * Restores each slot moved by the constructor; callers run it before preparing a new row.
     */
    public void dispose() {
        for (InventoryContainerSlot slot : slots) {
            ((RetainedSlotAccess) slot).mekanismMagic$restoreRetainedSlot();
        }
    }
}
