/*
 * Manages the catalyst library panel docked beside the Altar screen: the toggle tab, the previous
 * and next page buttons, two retained catalyst slots, and the GuiSlot overlays it takes over from
 * the screen. The page, page count and visible slot count come from suppliers and feed
 * NatureCatalystPanelLayout. updateVisibility is the one place that recomputes that layout, moves
 * the retained slots, their overlays and the buttons when the layout changes, and sets what is
 * visible and active. captureOverlays only finds GuiSlots already present in the list it is given.
 * dispose restores the retained slots. Page turns leave through sendButton with the container's
 * button ids, and open state goes out through setOpen.
 */
package com.example.mekanismmagic.integration.naturesaura.client;

import com.example.mekanismmagic.client.gui.MagicGuiTheme;
import com.example.mekanismmagic.client.gui.MekEnergisticsGuiCompat;
import com.example.mekanismmagic.container.RetainedSlotAccess;
import com.example.mekanismmagic.integration.arsnouveau.CatalystLibraryLayout;
import com.example.mekanismmagic.integration.arsnouveau.CatalystLibraryStorage;
import com.example.mekanismmagic.integration.naturesaura.NatureAltarCatalystLibrary;
import com.example.mekanismmagic.integration.naturesaura.NatureAltarProcessorContainer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.IntConsumer;
import java.util.function.IntSupplier;

import mekanism.api.inventory.IInventorySlot;
import mekanism.client.gui.IGuiWrapper;
import mekanism.client.gui.element.button.MekanismButton;
import mekanism.client.gui.element.slot.GuiSlot;
import mekanism.common.inventory.container.slot.InventoryContainerSlot;
import mekanism.common.inventory.container.tile.MekanismTileContainer;
import mekanism.common.tile.base.TileEntityMekanism;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

/**
 * Owns the Altar's docked right-side catalyst panel.
 *
 * <p>The two retained slots are moved as a pair whenever the panel layout changes. Inherited slot
 * overlays in the library grid are shown only for the populated slots of the current page.</p>
 */
public final class NatureAltarCatalystPanel {

    private final IGuiWrapper gui;
    private final TileEntityMekanism tile;
    /**
     * The three suppliers are read fresh on every updateVisibility and currentLayout call, so the
     * panel always follows their current values.
     */
    private final IntSupplier page;
    private final IntSupplier pageCount;
    private final IntSupplier visibleSlots;
    private final Consumer<Boolean> setOpen;
    private final IntConsumer sendButton;
    private final Runnable onOpen;
    private final List<BaseSlot> baseSlots = new ArrayList<>(2);
    private final List<BaseOverlay> baseOverlays = new ArrayList<>(2);
    private final List<VisualSlot> overlays = new ArrayList<>();
    private final GuiNatureCatalystTab<TileEntityMekanism> tab;
    private final MekanismButton previous;
    private final MekanismButton next;
    /**
     * open is the user's toggle; visible is what is actually drawn, and it can be false while open
     * when a pattern window is showing.
     */
    private boolean open;
    private boolean visible;
    /**
     * Snapshots of the page and slot count from the last updateVisibility call; containerTick
     * compares against them, and -1 matches no real page.
     */
    private int displayedPage = -1;
    private int displayedSlotCount = -1;
    /**
     * The layout that slots and buttons are currently placed for; a new layout is compared against
     * it.
     */
    private NatureCatalystPanelLayout layout;

    public NatureAltarCatalystPanel(IGuiWrapper gui, TileEntityMekanism tile,
                                    MekanismTileContainer<?> menu,
                                    List<IInventorySlot> retainedCatalysts,
                                    IntSupplier page,
                                    IntSupplier pageCount,
                                    IntSupplier visibleSlots,
                                    Consumer<Boolean> setOpen,
                                    IntConsumer sendButton,
                                    Runnable onOpen) {
        this.gui = gui;
        this.tile = tile;
        this.page = page;
        this.pageCount = pageCount;
        this.visibleSlots = visibleSlots;
        this.setOpen = setOpen;
        this.sendButton = sendButton;
        this.onOpen = onOpen;
        // The tab reads open through a lambda, so it follows this field rather than a copy taken
        // now.
        this.tab = new GuiNatureCatalystTab<>(gui, tile, () -> open, this::toggle);
        // Computed before the slot loop because the retained slot coordinates come from it.
        this.layout = currentLayout();

        // Exactly NatureAltarCatalystLibrary.PHYSICAL_CATALYST_SLOTS retained slots are required,
        // or construction fails.
        if (retainedCatalysts.size() != NatureAltarCatalystLibrary.PHYSICAL_CATALYST_SLOTS) {
            throw new IllegalArgumentException(
                    "Nature catalyst panel requires two stable retained slots");
        }
        for (int index = 0; index < retainedCatalysts.size(); index++) {
            IInventorySlot retained = retainedCatalysts.get(index);
            // Menu slots are matched by identity, so exactly one menu slot must wrap the same
            // IInventorySlot object, and it must implement RetainedSlotAccess so the panel can
            // move it.
            List<InventoryContainerSlot> matches = menu.getInventoryContainerSlots().stream()
                    .filter(slot -> slot.getInventorySlot() == retained).toList();
            if (matches.size() != 1 || !(matches.getFirst() instanceof RetainedSlotAccess access)) {
                throw new IllegalStateException(
                        "Nature catalyst retained slot is absent from its menu");
            }
            InventoryContainerSlot menuSlot = matches.getFirst();
            int x = layout.baseSlotX(index);
            int y = layout.baseY();
            // Placed at the layout position but hidden, since the panel starts closed.
            access.mekanismMagic$positionRetainedSlot(x, y, false);
            baseSlots.add(new BaseSlot(menuSlot, access));
        }

        // A negative footer y is clamped to 0 for the buttons.
        previous = new MekanismButton(gui, layout.x() + 4, Math.max(0, layout.footerY()), 28, 18,
                Component.literal("<"), (button, mouseX, mouseY) -> {
                    // The button only asks the container for the previous page; the new page
                    // arrives through the page supplier and is picked up by containerTick.
                    sendButton.accept(NatureAltarProcessorContainer.PREVIOUS_CATALYST_PAGE);
                    return true;
                });
        next = new MekanismButton(gui, layout.x() + 66,
                Math.max(0, layout.footerY()), 28, 18, Component.literal(">"),
                (button, mouseX, mouseY) -> {
                    sendButton.accept(NatureAltarProcessorContainer.NEXT_CATALYST_PAGE);
                    return true;
                });
        // Starts closed: the owner is told so, and slots, overlays and buttons are hidden.
        setOpen.accept(false);
        updateVisibility(false);
    }

    public GuiNatureCatalystTab<TileEntityMekanism> tab() {
        return tab;
    }

    public MekanismButton previousButton() {
        return previous;
    }

    public MekanismButton nextButton() {
        return next;
    }

    /** Captures the inherited slot overlays of the retained slots and the library grid and disables them. */
    public void captureOverlays(List<? extends GuiEventListener> children) {
        // Cleared first, so calling this again rebuilds both lists instead of adding duplicates.
        overlays.clear();
        baseOverlays.clear();
        int slotLeft = CatalystLibraryLayout.slotLeft(gui.getXSize());
        for (GuiEventListener child : children) {
            if (!(child instanceof GuiSlot slot)) {
                continue;
            }
            // The +1 shifts the GuiSlot frame position to the coordinates used by menu slots, so
            // the two can be compared directly.
            int x = slot.getRelativeX() + 1;
            int y = slot.getRelativeY() + 1;
            for (int index = 0; index < baseSlots.size(); index++) {
                BaseSlot base = baseSlots.get(index);
                if (base.menuSlot().x == x && base.menuSlot().y == y) {
                    baseOverlays.add(new BaseOverlay(slot, index));
                    slot.active = false;
                    break;
                }
            }
            // A slot already claimed for a retained slot is not also checked against the library
            // grid.
            if (baseOverlays.stream().anyMatch(base -> base.slot() == slot)) {
                continue;
            }

            // The grid is 4 columns by 4 rows of 18-pixel cells starting at slotLeft and y 97, and
            // a slot must sit exactly on a cell corner to count.
            if (x >= slotLeft && x < slotLeft + 4 * 18 && (x - slotLeft) % 18 == 0
                    && y >= 97 && y < 97 + 4 * 18 && (y - 97) % 18 == 0) {
                // For example, x = slotLeft + 36 and y = 115 give row 1 and column 2, so pageSlot
                // = 1 × 4 + 2 = 6.
                int pageSlot = ((y - 97) / 18) * 4 + ((x - slotLeft) / 18);
                overlays.add(new VisualSlot(slot, pageSlot));
                slot.active = false;
            }
        }
        // Applies the current visibility to the newly captured overlays.
        updateVisibility(visible);
    }

    /** Draws the docked panel while it is open and no pattern window is shown. */
    public void renderBackground(GuiGraphics graphics, int guiLeft, int guiTop,
                                 Iterable<?> windows) {
        // The panel is hidden while a pattern window is open, even if the user has it open.
        updateVisibility(open && !MekEnergisticsGuiCompat.isPatternWindowOpen(windows));
        if (visible) {
            MagicGuiTheme.renderDockedPanel(graphics, guiLeft + layout.x(), guiTop + layout.y(),
                    layout.width(), layout.height(), layout.headerHeight());
        }
    }

    public void renderCaption(GuiGraphics graphics, Font font) {
        if (!visible) {
            return;
        }
        MagicGuiTheme.renderPanelCaption(graphics, font,
                Component.translatable("gui.mekanism_magic.nature_catalyst_library"),
                layout.x(), layout.y(), layout.width(), layout.headerHeight());
        // The page number is drawn only when the layout includes navigation.
        if (layout.navigation()) {
            MagicGuiTheme.renderPageNumber(graphics, font, page.getAsInt(), pageCount.getAsInt(),
                    layout.x() + layout.width() / 2, layout.footerY() + 5);
        }
    }

    public void containerTick() {
        // Recomputes only when the page or the slot count has changed since the last update.
        if (displayedPage != page.getAsInt() || displayedSlotCount != visibleSlots.getAsInt()) {
            updateVisibility(visible);
        }
    }

    /**
     * Returns false while hidden, so a closed panel never claims the mouse.
     */
    public boolean contains(double mouseX, double mouseY, int guiLeft, int guiTop) {
        int x = guiLeft + layout.x();
        int y = guiTop + layout.y();
        return visible && mouseX >= x && mouseX < x + layout.width()
                && mouseY >= y && mouseY < y + layout.height();
    }

    /**
     * Unlike toggle, closing never runs onOpen.
     */
    public void close() {
        open = false;
        setOpen.accept(false);
        updateVisibility(false);
    }

    /**
     * After the retained slots are restored and the lists cleared, later updates no longer touch
     * any slot.
     */
    public void dispose() {
        close();
        for (BaseSlot base : baseSlots) {
            base.access().mekanismMagic$restoreRetainedSlot();
        }
        baseSlots.clear();
        baseOverlays.clear();
        overlays.clear();
    }

    private void toggle() {
        // onOpen runs only on the step from closed to open.
        open = !open;
        setOpen.accept(open);
        if (open) {
            onOpen.run();
        }
        updateVisibility(open);
    }

    private void updateVisibility(boolean shown) {
        visible = shown;
        displayedPage = page.getAsInt();
        displayedSlotCount = visibleSlots.getAsInt();
        NatureCatalystPanelLayout nextLayout = currentLayout();
        // Layouts are compared by equality, so slots and buttons move only when the layout really
        // changes.
        if (!nextLayout.equals(layout)) {
            for (int index = 0; index < baseSlots.size(); index++) {
                BaseSlot base = baseSlots.get(index);
                // The old coordinates are read before repositioning so each overlay can be shifted
                // by the same amount; a slot moving from x 100 to x 110 moves its overlay by +10.
                int oldX = base.menuSlot().x;
                int oldY = base.menuSlot().y;
                int newX = nextLayout.baseSlotX(index);
                int newY = nextLayout.baseY();
                base.access().mekanismMagic$positionRetainedSlot(newX, newY, shown);
                for (BaseOverlay overlay : baseOverlays) {
                    if (overlay.index() == index) {
                        overlay.slot().move(newX - oldX, newY - oldY);
                    }
                }
            }
            int buttonY = Math.max(0, nextLayout.footerY());
            // move is relative, so each button is shifted by the difference between its current y
            // and the new footer y.
            previous.move(0, buttonY - previous.getRelativeY());
            next.move(0, buttonY - next.getRelativeY());
            layout = nextLayout;
        }
        // Retained slot visibility is updated on every call, even when the layout is unchanged.
        for (BaseSlot base : baseSlots) {
            base.access().mekanismMagic$setRetainedVisible(shown);
        }
        // Overlays are display-only; they never take input.
        for (BaseOverlay overlay : baseOverlays) {
            overlay.slot().visible = shown;
            overlay.slot().active = false;
        }
        for (VisualSlot visual : overlays) {
            GuiSlot slot = visual.slot();
            int absolute = CatalystLibraryStorage.absoluteIndex(displayedPage, visual.pageSlot());
            // A grid overlay shows only in an overflow layout and only for slots that exist; with
            // 20 visible slots, any overlay whose absolute index is 20 or more stays hidden.
            slot.visible = shown && layout.overflow() && absolute < displayedSlotCount;
            slot.active = false;
        }
        previous.visible = shown && layout.navigation();
        next.visible = shown && layout.navigation();
        // Previous is enabled only after the first page, and next only when another page follows;
        // on page 2 of a 3-page library (0-based), 2 + 1 < 3 is false, so next is disabled.
        previous.active = shown && layout.navigation() && displayedPage > 0;
        next.active = shown && layout.navigation() && displayedPage + 1 < pageCount.getAsInt();
    }

    private NatureCatalystPanelLayout currentLayout() {
        // The layout depends on screen width, visible slot count, page and page count, so a change
        // in any of them can move the slots.
        return NatureCatalystPanelLayout.of(gui.getXSize(), visibleSlots.getAsInt(),
                page.getAsInt(), pageCount.getAsInt());
    }

    /**
     * A grid overlay and its 0-based position on the current page.
     */
    private record VisualSlot(GuiSlot slot, int pageSlot) {}

    /**
     * A retained menu slot and the access used to move, show and restore it.
     */
    private record BaseSlot(InventoryContainerSlot menuSlot, RetainedSlotAccess access) {}

    /**
     * An overlay drawn over a retained slot; index points into baseSlots.
     */
    private record BaseOverlay(GuiSlot slot, int index) {}
}
