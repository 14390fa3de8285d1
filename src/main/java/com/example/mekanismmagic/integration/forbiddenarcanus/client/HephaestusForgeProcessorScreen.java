/*
 * Screen for the forge processor machine. prepareMachineGuiElements finds the menu slot behind
 * each work role and moves it into the forge layout through RetainedSlotAccess. restoreWorkSlots
 * moves them back, both before each new layout and when the screen is removed, and workSlots is
 * the state these two share. addMachineGuiElements adds a tier readout and one gauge per essence
 * channel, and addSlots attaches hover hints to slot widgets that are still empty.
 */
package com.example.mekanismmagic.integration.forbiddenarcanus.client;

import com.example.mekanismmagic.client.gui.GuiMachineInstrument;
import com.example.mekanismmagic.client.gui.GuiMachineReadout;
import com.example.mekanismmagic.client.gui.MagicGuiTheme;
import com.example.mekanismmagic.client.screen.NativeMagicMachineScreen;
import com.example.mekanismmagic.container.MachinePanelLayout;
import com.example.mekanismmagic.container.RetainedSlotAccess;
import com.example.mekanismmagic.integration.forbiddenarcanus.HephaestusForgeProcessorBlockEntity;
import com.example.mekanismmagic.integration.forbiddenarcanus.HephaestusForgeProcessorContainer;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.IntStream;

import mekanism.api.inventory.IInventorySlot;
import mekanism.client.gui.element.slot.GuiSlot;
import mekanism.common.inventory.container.slot.InventoryContainerSlot;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public final class HephaestusForgeProcessorScreen extends NativeMagicMachineScreen<
        HephaestusForgeProcessorBlockEntity,
        HephaestusForgeProcessorContainer> {
    /**
     * The gauge loop uses one index for CHANNELS[i], COLORS[i] and the tile's per-channel essence
     * getters, so both arrays must keep the same length and order.
     */
    private static final int[] COLORS = {-1523877, -4938529, -3386781, -7223957};
    private static final String[] CHANNELS = {"aureal", "souls", "blood", "experience"};
    /**
     * Holds the menu slots this screen has repositioned; an empty list means there is nothing to
     * restore.
     */
    private List<InventoryContainerSlot> workSlots = List.of();

    public HephaestusForgeProcessorScreen(HephaestusForgeProcessorContainer container,
            Inventory inventory, Component title) {
        super(container, inventory, title, MachinePanelLayout.FORGE_HEIGHT);
    }

    @Override
    protected void prepareMachineGuiElements() {
        // If this runs again, the slots moved by the earlier run are put back first, so none is
        // left at a stale position.
        restoreWorkSlots();
        HephaestusForgeProcessorBlockEntity tile = getTileEntity();
        // work and boxes are parallel lists in role order: main, each auxiliary, output, then
        // essence input, working essence and return. Box i gives the position of work slot i, so
        // both lists must grow together.
        List<IInventorySlot> work = new ArrayList<>();
        List<MachinePanelLayout.Box> boxes = new ArrayList<>();
        work.add(tile.getMainInputSlot());
        boxes.add(MachinePanelLayout.FORGE_MAIN);
        for (int i = 0; i < HephaestusForgeProcessorBlockEntity.AUXILIARY_SLOTS; i++) {
            work.add(tile.getAuxInputSlot(i));
            boxes.add(new MachinePanelLayout.Box(MachinePanelLayout.forgeAuxiliaryX(i),
                    MachinePanelLayout.forgeAuxiliaryY(i), 16, 16));
        }
        work.add(tile.getNativeOutputSlot());
        boxes.add(MachinePanelLayout.FORGE_OUTPUT);
        work.addAll(List.of(tile.getEssenceInputSlot(), tile.getWorkingEssenceSlot(), tile.getReturnSlot()));
        for (int i = 0; i < 3; i++) boxes.add(new MachinePanelLayout.Box(
                MachinePanelLayout.forgeVesselX(i), MachinePanelLayout.forgeVesselY(i), 16, 16));

        // Matching is by identity (==) against each menu slot's inventory slot. A role must map to
        // exactly one menu slot that implements RetainedSlotAccess, otherwise an
        // IllegalStateException is thrown before any slot has been moved.
        List<InventoryContainerSlot> view = new ArrayList<>(work.size());
        for (IInventorySlot slot : work) {
            List<InventoryContainerSlot> matches = menu.getInventoryContainerSlots().stream()
                    .filter(candidate -> candidate.getInventorySlot() == slot).toList();
            if (matches.size() != 1 || !(matches.getFirst() instanceof RetainedSlotAccess))
                throw new IllegalStateException("Forge work deck needs one original menu slot per role");
            view.add(matches.getFirst());
        }
        // Stored before the slots are moved, so restoreWorkSlots knows which slots to put back.
        workSlots = List.copyOf(view);
        for (int i = 0; i < workSlots.size(); i++) {
            MachinePanelLayout.Box box = boxes.get(i);
            ((RetainedSlotAccess) workSlots.get(i))
                    .mekanismMagic$positionRetainedSlot(box.x(), box.y(), true);
        }
    }

    /**
     * Clearing the list after restoring makes a second call do nothing.
     */
    private void restoreWorkSlots() {
        for (InventoryContainerSlot slot : workSlots)
            ((RetainedSlotAccess) slot).mekanismMagic$restoreRetainedSlot();
        workSlots = List.of();
    }

    @Override
    public void removed() {
        // Slots are restored before the parent handles removal, so the menu gets its slots back at
        // their original positions.
        restoreWorkSlots();
        super.removed();
    }

    /**
     * Hides the up arrow and places the progress bar at (110, 57) in this layout.
     */
    @Override protected boolean showUpArrow() { return false; }
    @Override protected int workProgressX() { return 110; }
    @Override protected int workProgressY() { return 57; }

    @Override
    protected void addMachineGuiElements() {
        // The value reads "current → target" while an upgrade target is set, e.g. tier 2 upgrading
        // to 3 shows "2 → 3", and otherwise just the current tier. The suppliers read the tile
        // each time they are called.
        addRenderableWidget(GuiMachineInstrument.stacked(this, MachinePanelLayout.FORGE_TIER,
                () -> Component.translatable("gui.mekanism_magic.hephaestus.instrument.tier"),
                () -> Component.literal(getTileEntity().getUpgradeTargetTier() > 0
                        ? getTileEntity().getForgeTier() + " → " + getTileEntity().getUpgradeTargetTier()
                        : Integer.toString(getTileEntity().getForgeTier())),
                MagicGuiTheme::accentRitual,
                () -> List.of(Component.translatable("gui.mekanism_magic.hephaestus.tier",
                        getTileEntity().getForgeTier()),
                        Component.translatable("tooltip.mekanism_magic.hephaestus.internal_tier")),
                null));
        for (int i = 0; i < CHANNELS.length; i++) {
            // Copies the loop counter into a local so the lambdas capture a fixed index per
            // channel.
            int index = i;
            // The gauge fill is stored divided by capacity, computed as a double so it is not
            // truncated, e.g. 250 / 1000 gives 0.25. A capacity of zero or less gives 0 and avoids
            // dividing by zero.
            addRenderableWidget(GuiMachineInstrument.stacked(this,
                    MachinePanelLayout.forgeEssence(index),
                    () -> Component.translatable("gui.mekanism_magic.panel.essence." + CHANNELS[index]),
                    () -> Component.literal(GuiMachineReadout.compact(
                            getTileEntity().getStoredEssence(index))),
                    () -> COLORS[index],
                    () -> List.of(
                            Component.translatable("tooltip.mekanism_magic.hephaestus.essence." + CHANNELS[index]),
                            Component.translatable("tooltip.mekanism_magic.hephaestus.stored",
                                    getTileEntity().getStoredEssence(index)),
                            Component.translatable("tooltip.mekanism_magic.hephaestus.capacity",
                                    getTileEntity().getEssenceCapacity(index))),
                    () -> getTileEntity().getEssenceCapacity(index) <= 0 ? 0D
                            : (double) getTileEntity().getStoredEssence(index)
                            / getTileEntity().getEssenceCapacity(index)));
        }
    }

    @Override
    protected void addSlots() {
        // The parent creates the slot widgets first; this pass walks them and matches each one to
        // its tile slot, checking fixed roles, then enhancers among retained slots, then
        // auxiliaries.
        super.addSlots();
        HephaestusForgeProcessorBlockEntity tile = getTileEntity();
        for (GuiEventListener child : children()) {
            if (!(child instanceof GuiSlot slot)) continue;
            if (isGuiSlotForInventory(slot, tile.getMainInputSlot()))
                emptyTooltip(slot, tile.getMainInputSlot(), "main");
            else if (isGuiSlotForInventory(slot, tile.getNativeOutputSlot()))
                emptyTooltip(slot, tile.getNativeOutputSlot(), "output");
            else if (isGuiSlotForInventory(slot, tile.getEssenceInputSlot()))
                emptyTooltip(slot, tile.getEssenceInputSlot(), "essence_input");
            else if (isGuiSlotForInventory(slot, tile.getWorkingEssenceSlot()))
                emptyTooltip(slot, tile.getWorkingEssenceSlot(), "working");
            else if (isGuiSlotForInventory(slot, tile.getReturnSlot()))
                emptyTooltip(slot, tile.getReturnSlot(), "return");
            else if (isRetainedGuiSlot(slot)) {
                // Finds which enhancer slot this widget shows, or -1 if it shows none.
                int enhancer = IntStream.range(0, HephaestusForgeProcessorBlockEntity.ENHANCER_SLOTS)
                        .filter(i -> isGuiSlotForInventory(slot, tile.getEnhancerSlot(i)))
                        .findFirst().orElse(-1);
                if (enhancer >= 0) {
                    slot.hover(hovered -> {
                        // A filled enhancer slot shows no hint.
                        if (!tile.getEnhancerSlot(enhancer).isEmpty()) return List.of();
                        // Enhancer slots below the forge tier (capped at 4) are active.
                        int active = Math.min(HephaestusForgeProcessorBlockEntity.ENHANCER_SLOTS, Math.max(0, tile.getForgeTier()));
                        // With forge tier 2, active is 2, so enhancers 0 and 1 read as active and
                        // later ones as locked; the text numbers slots from 1.
                        return List.of(
                                Component.translatable("tooltip.mekanism_magic.hephaestus.enhancer_"
                                        + (enhancer < active ? "active" : "locked"), enhancer + 1),
                                Component.translatable("tooltip.mekanism_magic.hephaestus.enhancer_rule", active));
                    });
                    slot.active = false;
                }
            } else for (int i = 0; i < HephaestusForgeProcessorBlockEntity.AUXILIARY_SLOTS; i++) if (isGuiSlotForInventory(slot, tile.getAuxInputSlot(i))) {
                emptyTooltip(slot, tile.getAuxInputSlot(i), "auxiliary");
                break;
            }
        }
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        // The rule is drawn after the parent background so it sits on top of it: one pixel wide,
        // from y 44 to 78.
        super.renderBg(graphics, partialTick, mouseX, mouseY);
        // Thin vertical rule in the readout track colour.
        graphics.fill(leftPos + 28, topPos + 44, leftPos + 29, topPos + 78, MagicGuiTheme.readoutTrack());
    }

    /**
     * The hover supplier checks the slot on each hover, so the hint appears only while it is
     * empty.
     */
    private static void emptyTooltip(GuiSlot slot, IInventorySlot inventorySlot, String key) {
        slot.hover(hovered -> inventorySlot.isEmpty()
                ? List.of(Component.translatable("tooltip.mekanism_magic.hephaestus.slot." + key))
                : List.of());
        slot.active = false;
    }
}
