/*
 * Builds the imbuement factory screen for every tier from the tile's own geometry and sends each
 * control press to the server as a numbered menu button click. addGuiElements lays out the
 * Mekanism tabs and bars, a progress arrow per input lane and the catalyst library panel docked on
 * the right. Labels and the set of buttons are fixed when built, so containerTick compares a
 * snapshot of side modes and selectable imbuements with the one taken at layout and re-runs init
 * when they differ.
 */
package com.example.mekanismmagic.integration.arsnouveau.client;

import com.example.mekanismmagic.client.gui.FactoryInputRow;
import com.example.mekanismmagic.client.gui.GuiMachineInstrument;
import com.example.mekanismmagic.client.gui.GuiMachineProgress;
import com.example.mekanismmagic.client.gui.MagicGuiTheme;
import com.example.mekanismmagic.client.gui.MagicLeftControlLayout;
import com.example.mekanismmagic.client.gui.MagicThemedScreen;
import com.example.mekanismmagic.container.MachinePanelLayout;
import com.example.mekanismmagic.integration.arsnouveau.CatalystLibraryLayout;
import com.example.mekanismmagic.integration.arsnouveau.CatalystLibraryStorage;
import com.example.mekanismmagic.integration.arsnouveau.ImbuementFactoryBlockEntity;
import com.example.mekanismmagic.integration.arsnouveau.ImbuementFactoryRecipe;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import mekanism.api.inventory.IInventorySlot;
import mekanism.api.recipes.cache.CachedRecipe.OperationTracker.RecipeError;
import mekanism.client.gui.GuiConfigurableTile;
import mekanism.client.gui.element.bar.GuiVerticalPowerBar;
import mekanism.client.gui.element.button.MekanismButton;
import mekanism.client.gui.element.tab.GuiEnergyTab;
import mekanism.client.gui.element.tab.GuiSortingTab;
import mekanism.common.inventory.container.slot.InventoryContainerSlot;
import mekanism.common.inventory.container.tile.MekanismTileContainer;
import mekanism.common.inventory.warning.WarningTracker;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/**
 * Screen of the imbuement factory, basic and Mekanism Extras tiers alike: the sorting tab, a progress
 * arrow per lane and, docked right above the catalyst library, the Source readout, a button per side for its
 * source mode (left click forward, right click back), the shift-all, page and clear buttons, a
 * button per slot of the page to pick its catalyst, and one per imbuement the picked catalyst
 * serves, under the pinned imbuement.
 */
public final class ImbuementFactoryScreen<TILE extends ImbuementFactoryBlockEntity, CONTAINER extends MekanismTileContainer<TILE>>
        extends GuiConfigurableTile<TILE, CONTAINER> implements MagicThemedScreen {
    /**
     * Top edge of the first row of slot pick buttons; each later library row of buttons sits 10 px
     * lower.
     */
    private static final int PICK_TOP = 54;
    /**
     * Ids sent by the five panel control buttons, paired by index with CONTROL_LABELS: « sends
     * 231, » 230, < 220, × 399 and > 221.
     */
    private static final int[] CONTROL_IDS = {231, 230, 220, 399, 221};
    private static final String[] CONTROL_LABELS = {"«", "»", "<", "×", ">"};

    /**
     * Carried across layouts: prepare is handed the previous instance each time, and removed()
     * disposes the last one.
     */
    private FactoryInputRow factoryInputRow;
    /** The modes and selectable imbuements the buttons were built for. */
    private String shown = "";

    public ImbuementFactoryScreen(CONTAINER container, Inventory inventory, Component title) {
        super(container, inventory, title);
        // Width comes from the tile and height from the layout entry under the machine id's path,
        // so each tier sizes its own panel.
        imageWidth = tile.imageWidth();
        imageHeight = MachinePanelLayout.height(tile.mekanismMagicMachineId().getPath());
        inventoryLabelY = MachinePanelLayout.inventoryLabelY(imageHeight);
        inventoryLabelX = MachinePanelLayout.inventoryX(imageWidth);
        titleLabelY = 4;
        dynamicSlots = true;
    }

    @Override
    protected void addGuiElements() {
        factoryInputRow = FactoryInputRow.prepare(factoryInputRow, menu);
        super.addGuiElements();
        addRenderableWidget(new GuiSortingTab(this, tile));
        // Energy bar 12 px in from the right edge, 16 px down and 52 px tall, tied to the
        // not-enough-energy warning check at index 0.
        addRenderableWidget(new GuiVerticalPowerBar(this, tile.getEnergyContainer(), imageWidth - 12, 16, 52))
                .warning(WarningTracker.WarningType.NOT_ENOUGH_ENERGY, tile.getWarningCheck(RecipeError.NOT_ENOUGH_ENERGY, 0));
        addRenderableWidget(MagicLeftControlLayout.alignEnergyTab(this,
                new GuiEnergyTab(this, tile.getEnergyContainer(), tile::getLastUsage)));
        // One arrow under each lane's input slot, 4 px right of it.
        List<IInventorySlot> inputs = tile.mekanismMagicPatternInputs();
        for (InventoryContainerSlot slot : menu.getInventoryContainerSlots()) {
            // A slot's index in the tile's pattern-input list is its lane; slots not in that list
            // give -1 and get no arrow.
            int lane = inputs.indexOf(slot.getInventorySlot());
            if (lane >= 0) {
                // Each iteration captures its own lane, so every arrow and its warning follow only
                // that lane's progress and errors.
                addRenderableWidget(GuiMachineProgress.factoryDown(() -> tile.getScaledProgress(1, lane), this, slot.x + 4))
                        .warning(WarningTracker.WarningType.INPUT_DOESNT_PRODUCE_OUTPUT,
                                tile.getWarningCheck(RecipeError.INPUT_DOESNT_PRODUCE_OUTPUT, lane));
            }
        }
        // Every widget of the docked panel is placed from this left edge and width; y 0 is the
        // panel's top.
        int left = CatalystLibraryLayout.panelLeft(imageWidth);
        int width = CatalystLibraryLayout.PANEL_WIDTH;
        addRenderableWidget(GuiMachineInstrument.line(this, new MachinePanelLayout.Box(left, 0, width, 12),
                () -> Component.translatable("gui.mekanism_magic.panel.source"),
                () -> Component.literal(Integer.toString(tile.getSource())), MagicGuiTheme::accentSource,
                () -> List.of(Component.translatable("jade.mekanism_magic.source", tile.getSource(), tile.getMaxSource()))));
        for (Direction side : Direction.values()) {
            int index = side.ordinal();
            // Six side buttons in a 3-column grid by ordinal, at 31 px column steps and 13 px row
            // steps. EAST (ordinal 5) lands in column 2, row 1, at left + 66, y 27. A left click
            // sends 200 + ordinal and a right click sends 210 + ordinal.
            addRenderableWidget(new MekanismButton(this, left + 4 + 31 * (index % 3), 14 + 13 * (index / 3), 30, 12,
                    Component.literal(side.name().charAt(0) + ":").append(Component.translatable(
                            "gui.mekanism_magic.source_mode." + tile.sourceMode(side).name().toLowerCase(Locale.ROOT))),
                    send(200 + index), send(210 + index)));
        }
        for (int index = 0; index < CONTROL_IDS.length; index++) {
            addRenderableWidget(new MekanismButton(this, left + 4 + 18 * index, 40, 17, 12,
                    Component.literal(CONTROL_LABELS[index]), send(CONTROL_IDS[index])));
        }
        // The pick buttons stand over the library grid in its columns, a short row per grid row.
        for (int index = 0; index < CatalystLibraryStorage.PAGE_SIZE; index++) {
            // Pick button index sends 300 + index and is labelled index + 1. It sits 1 px left of
            // its library slot's x, and its row is index / COLUMNS, with rows 10 px apart from
            // PICK_TOP.
            addRenderableWidget(new MekanismButton(this, CatalystLibraryLayout.slotX(imageWidth, index) - 1,
                    PICK_TOP + 10 * (index / CatalystLibraryLayout.COLUMNS), 18, 10,
                    Component.literal(Integer.toString(index + 1)), send(300 + index)));
        }
        // The pinned readout starts 4 px below the position slotY gives for index PAGE_SIZE, one
        // slot past the page.
        int bottom = CatalystLibraryLayout.slotY(CatalystLibraryStorage.PAGE_SIZE) + 4;
        addRenderableWidget(GuiMachineInstrument.stacked(this, new MachinePanelLayout.Box(left, bottom, width, 24),
                () -> Component.translatable("gui.mekanism_magic.imbuement.pinned"),
                () -> tile.selectedCatalystIdentifier().isEmpty() ? Component.translatable("gui.mekanism_magic.panel.none")
                        : Component.literal(tile.selectedCatalystIdentifier()),
                MagicGuiTheme::accentSource, List::of, null));
        // One button per selectable recipe, 13 px apart from 26 px below the pinned readout; the
        // button at index i sends 400 + i.
        List<ImbuementFactoryRecipe> recipes = tile.selectableRecipes();
        for (int index = 0; index < recipes.size(); index++) {
            addRenderableWidget(new MekanismButton(this, left + 4, bottom + 26 + 13 * index, width - 8, 12,
                    Component.literal(recipes.get(index).imbuementId().toString()), send(400 + index)));
        }
        shown = state();
    }

    private MekanismButton.IClickable send(int buttonId) {
        return (element, mouseX, mouseY) -> {
            // Without a game mode the click is not sent, but it is still reported as handled.
            if (minecraft.gameMode != null) {
                minecraft.gameMode.handleInventoryButtonClick(menu.containerId, buttonId);
            }
            return true;
        };
    }

    private String state() {
        // The two lists' string forms make a comparable snapshot. Any change in a side's mode, or
        // in which imbuements are selectable or their order, changes the string.
        return Arrays.stream(Direction.values()).map(tile::sourceMode).toList() + "|"
                + tile.selectableRecipes().stream().map(ImbuementFactoryRecipe::imbuementId).toList();
    }

    /** The mode labels and the imbuement buttons follow the tile: the screen is laid out again when they change. */
    @Override
    protected void containerTick() {
        super.containerTick();
        if (!state().equals(shown)) {
            // Rebuilding through init runs addGuiElements again, which relabels the buttons and
            // records the new snapshot in shown.
            init(minecraft, width, height);
        }
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        super.renderBg(graphics, partialTick, mouseX, mouseY);
        MagicGuiTheme.renderMachineFrame(graphics, leftPos, topPos, imageWidth, imageHeight, inventoryLabelY);
    }

    @Override
    protected void drawForegroundText(GuiGraphics graphics, int mouseX, int mouseY) {
        drawMachineHeader(graphics, title, tile.getActive() ? MagicGuiTheme.MachineStatus.RUNNING
                : MagicGuiTheme.MachineStatus.IDLE, imageWidth);
        renderInventoryText(graphics);
        super.drawForegroundText(graphics, mouseX, mouseY);
    }

    @Override
    public int titleTextColor() {
        return MagicGuiTheme.textPrimary();
    }

    @Override
    protected boolean hasClickedOutside(double mouseX, double mouseY, int guiLeft, int guiTop, int mouseButton) {
        // The docked panel lies past the frame; a click in it, on the library say, is inside.
        int left = guiLeft + CatalystLibraryLayout.panelLeft(imageWidth);
        // A point counts as inside when it lies within the panel's column and at or below the
        // frame top; every other point falls back to the base test.
        return !(mouseX >= left && mouseX < left + CatalystLibraryLayout.PANEL_WIDTH && mouseY >= guiTop)
                && super.hasClickedOutside(mouseX, mouseY, guiLeft, guiTop, mouseButton);
    }

    @Override
    public void removed() {
        // Null when the screen closes before any layout has run.
        if (factoryInputRow != null) {
            factoryInputRow.dispose();
        }
        super.removed();
    }
}
