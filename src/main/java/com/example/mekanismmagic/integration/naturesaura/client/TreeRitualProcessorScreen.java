/*
 * Configures the tree ritual machine's screen on top of the shared native magic machine screen: it
 * has no up arrow, a small rightward progress bar at the layout's tree coordinates, and the tree
 * ritual recipe viewer category. When the GUI elements are prepared, the one container slot backed
 * by the block entity's native energy slot is moved to the tree energy panel position. That slot
 * is moved back when the screen closes or before the elements are prepared again. After the slots
 * are added, the material, sapling, gold powder and output slots get a hint tooltip that shows
 * only while the backing slot is empty.
 */
package com.example.mekanismmagic.integration.naturesaura.client;

import com.example.mekanismmagic.client.screen.NativeMagicMachineScreen;
import com.example.mekanismmagic.container.MachinePanelLayout;
import com.example.mekanismmagic.container.RetainedSlotAccess;
import com.example.mekanismmagic.integration.naturesaura.NatureAuraScreenLayout;
import com.example.mekanismmagic.integration.naturesaura.TreeRitualProcessorBlockEntity;
import com.example.mekanismmagic.integration.naturesaura.TreeRitualProcessorContainer;
import com.example.mekanismmagic.integration.naturesaura.TreeRitualRecipeBridge;

import java.util.List;

import mekanism.api.inventory.IInventorySlot;
import mekanism.client.gui.element.progress.ProgressType;
import mekanism.client.gui.element.slot.GuiSlot;
import mekanism.client.recipe_viewer.type.IRecipeViewerRecipeType;
import mekanism.common.inventory.container.slot.InventoryContainerSlot;

import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public final class TreeRitualProcessorScreen extends NativeMagicMachineScreen<TreeRitualProcessorBlockEntity, TreeRitualProcessorContainer> {
    /**
     * The container slot this screen has moved, or null when none is moved, so a second restore
     * does nothing.
     */
    private InventoryContainerSlot chargingSlot;

    public TreeRitualProcessorScreen(TreeRitualProcessorContainer menu, Inventory inv, Component title) {
        super(menu, inv, title, NatureAuraScreenLayout.TREE_HEIGHT);
    }

    @Override
    protected boolean showUpArrow() {
        return false;
    }

    @Override
    protected int workProgressX() {
        return NatureAuraScreenLayout.TREE_PROGRESS_X;
    }

    @Override
    protected int workProgressY() {
        return NatureAuraScreenLayout.TREE_PROGRESS_Y;
    }

    @Override
    protected ProgressType progressType() {
        return ProgressType.SMALL_RIGHT;
    }

    @Override
    protected IRecipeViewerRecipeType<?>[] recipeViewerTypes() {
        return new IRecipeViewerRecipeType<?>[]{NaturesAuraRecipeViewerTypes.TREE_RITUAL};
    }

    @Override
    protected void prepareMachineGuiElements() {
        // Undoing any earlier move first means that a repeated preparation starts from the slot's
        // original position instead of stacking a second move on top of the first.
        restoreChargingSlot();
        // Matches by identity, so only a slot wrapping exactly the block entity's energy slot
        // object qualifies.
        List<InventoryContainerSlot> matches = menu.getInventoryContainerSlots().stream()
              .filter(slot -> slot.getInventorySlot() == getTileEntity().getNativeEnergySlot())
              .toList();
        // Zero or several matches, or a slot that lacks the retained-slot interface, fail at once
        // instead of moving the wrong slot.
        if (matches.size() != 1 || !(matches.getFirst() instanceof RetainedSlotAccess)) {
            throw new IllegalStateException("Tree ritual needs its original FE charging slot");
        }
        // Stored before the move so that restoreChargingSlot can later undo exactly this slot.
        chargingSlot = matches.getFirst();
        ((RetainedSlotAccess) chargingSlot).mekanismMagic$positionRetainedSlot(MachinePanelLayout.TREE_ENERGY.x(), MachinePanelLayout.TREE_ENERGY.y(), true);
    }

    private void restoreChargingSlot() {
        if (chargingSlot == null) {
            return;
        }
        ((RetainedSlotAccess) chargingSlot).mekanismMagic$restoreRetainedSlot();
        chargingSlot = null;
    }

    @Override
    public void removed() {
        // Restores before the parent cleanup, so the slot leaves this screen at its original
        // position.
        restoreChargingSlot();
        super.removed();
    }

    @Override
    protected void addSlots() {
        super.addSlots();
        TreeRitualProcessorBlockEntity tile = getTileEntity();
        // Each visual slot is tested against every logical slot, and emptyTooltip changes only the
        // visual that belongs to that inventory slot.
        for (GuiEventListener child : children()) {
            if (child instanceof GuiSlot slot) {
                // All MATERIAL_SLOTS material inputs share the one "material_slot" tooltip key.
                for (int index = 0; index < TreeRitualRecipeBridge.MATERIAL_SLOTS; index++) {
                    emptyTooltip(slot, tile.getLogicalSlot(index), "material_slot");
                }
                emptyTooltip(slot, tile.getLogicalSlot(TreeRitualProcessorBlockEntity.SAPLING_SLOT), "sapling_slot");
                emptyTooltip(slot, tile.getLogicalSlot(TreeRitualProcessorBlockEntity.GOLD_POWDER_SLOT), "gold_powder_slot");
                emptyTooltip(slot, tile.getNativeOutputSlot(), "output_slot");
            }
        }
    }

    private void emptyTooltip(GuiSlot visual, IInventorySlot inventory, String key) {
        // Logical slots that are null, and visuals that belong to another inventory slot, are left
        // untouched.
        if (inventory == null || !isGuiSlotForInventory(visual, inventory)) {
            return;
        }
        // Emptiness is checked inside the hover function rather than once here, so the hint is
        // gone while an item sits in the slot; the key "sapling_slot", for example, resolves to
        // tooltip.mekanism_magic.tree_ritual.sapling_slot.
        visual.hover(ignored -> inventory.isEmpty()
              ? List.of(Component.translatable("tooltip.mekanism_magic.tree_ritual." + key))
              : List.of());
        visual.active = false;
    }
}
