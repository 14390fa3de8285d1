/*
 * Manages a docked panel for a machine's retained item slots and the side tab that opens and
 * closes it. prepare rebuilds the module when the screen sets up its widgets: it disposes the
 * previous module, carries over its open state, binds each retained profile entry to the single
 * menu slot that holds it, and lays those slots out. The screen then passes its children to
 * captureOverlays so the GUI slot widgets drawn over the bound slots are tracked. Each
 * renderBackground call recomputes visibility and pushes it to the backing slots and to the
 * overlays. dispose restores the backing slots.
 */
package com.example.mekanismmagic.client.gui;

import com.example.mekanismmagic.blockentity.NativeRitualEngineBlockEntity;
import com.example.mekanismmagic.container.RetainedModuleLayout;
import com.example.mekanismmagic.container.RetainedSlotAccess;
import com.example.mekanismmagic.container.RetainedSlotProfiles;

import java.util.ArrayList;
import java.util.List;

import mekanism.client.gui.IGuiWrapper;
import mekanism.client.gui.element.slot.GuiSlot;
import mekanism.client.gui.element.tab.GuiInsetToggleElement;
import mekanism.client.render.MekanismRenderer;
import mekanism.common.inventory.container.slot.InventoryContainerSlot;
import mekanism.common.inventory.container.tile.MekanismTileContainer;
import mekanism.common.tile.base.TileEntityMekanism;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

/**
 * Owns the toggle tab and docked panel that show a machine's retained item
 * slots.
 */
public final class RetainedItemModule {
    private final IGuiWrapper gui;
    private final TileEntityMekanism tile;
    private final RetainedModuleLayout layout;
    private final List<Binding> bindings;
    private final Runnable onOpen;
    private final List<GuiSlot> overlays = new ArrayList<>();
    /**
     * open is the state the tab toggles, while visible is what is actually drawn; renderBackground
     * keeps visible false during a pattern window even when open is true.
     */
    private boolean open;
    private boolean visible;

    @Nullable
    public static RetainedItemModule prepare(@Nullable RetainedItemModule previous, IGuiWrapper gui,
          MekanismTileContainer<?> menu, int imageWidth, Runnable onOpen) {
        // Read before dispose so a rebuilt screen keeps the panel open if it was open before.
        boolean wasOpen = previous != null && previous.open;
        if (previous != null) {
            // The old module's slots are restored first, even when this machine now yields no
            // entries and null is returned.
            previous.dispose();
        }
        List<RetainedSlotProfiles.Entry> entries = RetainedSlotProfiles.entries(menu.getTileEntity());
        if (entries.isEmpty()) {
            return null;
        }

        List<Binding> bindings = new ArrayList<>();
        for (RetainedSlotProfiles.Entry entry : entries) {
            List<InventoryContainerSlot> matches = menu.getInventoryContainerSlots().stream()
                  .filter(candidate -> candidate.getInventorySlot() == entry.inventory())
                  .toList();
            // Slots are matched by identity of the inventory slot, so an entry that appears in no
            // menu slot, or in several, is treated as an invalid menu.
            if (matches.size() != 1) {
                throw new IllegalStateException("Retained backing slot must appear exactly once in its menu");
            }
            InventoryContainerSlot slot = matches.getFirst();
            if (!(slot instanceof RetainedSlotAccess access)) {
                throw new IllegalStateException("Retained slot presentation hook is unavailable");
            }
            bindings.add(new Binding(slot, access, entry.tooltipKey()));
        }
        // The layout's dictionaryNeighbour flag is set only when the tile is a
        // NativeRitualEngineBlockEntity.
        boolean dictionaryNeighbour = menu.getTileEntity() instanceof NativeRitualEngineBlockEntity;
        return new RetainedItemModule(gui, menu.getTileEntity(),
              RetainedModuleLayout.of(imageWidth, bindings.size(), dictionaryNeighbour), bindings, wasOpen, onOpen);
    }

    private RetainedItemModule(IGuiWrapper gui, TileEntityMekanism tile, RetainedModuleLayout layout,
          List<Binding> bindings, boolean open, Runnable onOpen) {
        this.gui = gui;
        this.tile = tile;
        this.layout = layout;
        this.bindings = List.copyOf(bindings);
        this.open = open;
        this.visible = open;
        this.onOpen = onOpen;
        // Each backing slot is positioned by its index in profile-entry order, and is shown or
        // hidden according to the carried-over open state.
        for (int index = 0; index < bindings.size(); index++) {
            bindings.get(index).access().mekanismMagic$positionRetainedSlot(layout.slotX(index), layout.slotY(index), open);
        }
    }

    public GuiInsetToggleElement<TileEntityMekanism> tab() {
        return new ModuleTab();
    }

    /**
     * Collects the GUI slots drawn over the retained slots, gives each one a
     * tooltip shown while its slot is empty and makes it inactive.
     */
    public void captureOverlays(List<? extends GuiEventListener> children) {
        overlays.clear();
        for (GuiEventListener child : children) {
            if (!(child instanceof GuiSlot slot)) {
                continue;
            }
            for (Binding binding : bindings) {
                if (matches(slot, binding.slot())) {
                    overlays.add(slot);
                    // The entry's hint tooltip appears only while the bound slot holds no item.
                    slot.hover(ignored -> binding.slot().hasItem()
                          ? List.of()
                          : List.of(Component.translatable(binding.tooltipKey())));
                    // The overlay widget is made inactive so that it takes no clicks of its own.
                    slot.active = false;
                    // An overlay matches at most one binding, so the search stops at the first
                    // match.
                    break;
                }
            }
        }
        // Applies the current visibility to the overlays that were just captured.
        updateVisibility(visible);
    }

    public boolean isVisualSlot(GuiSlot slot) {
        return bindings.stream().anyMatch(binding -> matches(slot, binding.slot()));
    }

    /**
     * Mekanism places item-slot GUI elements one pixel up and left of the
     * backing menu slot coordinates.
     */
    private static boolean matches(GuiSlot visual, InventoryContainerSlot actual) {
        // For example, a GuiSlot at relative (7, 17) matches a menu slot at (8, 18).
        return visual.getRelativeX() + 1 == actual.x && visual.getRelativeY() + 1 == actual.y;
    }

    public void renderBackground(GuiGraphics graphics, int left, int top, Iterable<?> windows) {
        // Visibility is recomputed on every background render: an open panel hides while the
        // compat helper reports a pattern window, and it shows again once that window closes,
        // without the tab being clicked.
        updateVisibility(open && !MekEnergisticsGuiCompat.isPatternWindowOpen(windows));
        if (visible) {
            MagicGuiTheme.renderDockedPanel(graphics, left + layout.panelX(), top + layout.panelY(),
                  layout.width(), layout.height());
        }
    }

    public void renderCaption(GuiGraphics graphics, Font font) {
        if (visible) {
            MagicGuiTheme.renderPanelCaption(graphics, font,
                  Component.translatable("gui.mekanism_magic.retained.caption"),
                  layout.panelX(), layout.panelY(), layout.width());
        }
    }

    public boolean contains(double mouseX, double mouseY, int left, int top) {
        // Subtracting left and top turns screen mouse coordinates into GUI-relative ones, the same
        // space as panelX and panelY.
        return visible && layout.contains(mouseX - left, mouseY - top);
    }

    private void toggle() {
        open = !open;
        if (open) {
            // onOpen runs only when the panel is opened, before the slots are made visible.
            onOpen.run();
        }
        updateVisibility(open);
    }

    public void close() {
        open = false;
        // Clearing open as well keeps the next renderBackground from showing the panel again.
        updateVisibility(false);
    }

    private void updateVisibility(boolean visible) {
        this.visible = visible;
        for (Binding binding : bindings) {
            binding.access().mekanismMagic$setRetainedVisible(visible);
        }
        for (GuiSlot overlay : overlays) {
            overlay.visible = visible;
            // Set again on every update so that showing an overlay never makes it clickable.
            overlay.active = false;
        }
    }

    /**
     * open is left unchanged, and clearing overlays stops a disposed module from touching widgets
     * that may still be on screen.
     */
    public void dispose() {
        for (Binding binding : bindings) {
            binding.access().mekanismMagic$restoreRetainedSlot();
        }
        overlays.clear();
    }

    private record Binding(InventoryContainerSlot slot, RetainedSlotAccess access, String tooltipKey) {
    }

    /** Side-column tab that opens and closes the retained slot panel. */
    private final class ModuleTab extends GuiInsetToggleElement<TileEntityMekanism> {
        private static final ResourceLocation ICON = ResourceLocation.withDefaultNamespace("textures/item/ender_eye.png");

        private ModuleTab() {
            // The tab sits at x equal to the GUI width, the right edge, on the layout's tab row,
            // and its supplier makes the toggle state follow open.
            super(RetainedItemModule.this.gui, RetainedItemModule.this.tile, RetainedItemModule.this.gui.getXSize(),
                  RetainedItemModule.this.layout.tabY(), 26, 18, false, ICON, ICON,
                  () -> RetainedItemModule.this.open);
            setTooltip(Tooltip.create(Component.translatable("gui.mekanism_magic.retained.module")));
        }

        protected void colorTab(GuiGraphics graphics) {
            MekanismRenderer.color(graphics, MagicGuiTheme.accentRitual());
        }

        public void onClick(double mouseX, double mouseY, int button) {
            toggle();
        }
    }
}
