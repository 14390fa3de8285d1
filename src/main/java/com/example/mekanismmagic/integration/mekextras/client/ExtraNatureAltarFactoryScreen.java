/*
 * Client screen for the extra-tier nature altar factories, sized from the tile's tier. It lays out
 * one progress arrow per process, aura and energy bars, sorting and energy tabs, a recipe footer
 * line and a catalyst panel. Each run of addGuiElements rebuilds the catalyst panel and the
 * factory input row, disposing the old panel first; both are disposed again when the screen
 * closes. The background, foreground, tick, slot and click hooks forward to the panel once it
 * exists. Panel buttons reach the server as inventory button clicks on this menu.
 */
package com.example.mekanismmagic.integration.mekextras.client;

import com.example.mekanismmagic.client.gui.FactoryInputRow;
import com.example.mekanismmagic.client.gui.GuiMachineInstrument;
import com.example.mekanismmagic.client.gui.GuiMachineProgress;
import com.example.mekanismmagic.client.gui.MagicGuiTheme;
import com.example.mekanismmagic.client.gui.MagicLeftControlLayout;
import com.example.mekanismmagic.client.gui.MagicThemedScreen;
import com.example.mekanismmagic.integration.mekextras.ExtraNatureAltarFactoryBlockEntity;
import com.example.mekanismmagic.integration.mekextras.ExtraNatureAltarFactoryContainer;
import com.example.mekanismmagic.integration.mekextras.ExtraNatureAltarFactoryLayout;
import com.example.mekanismmagic.integration.naturesaura.NatureAltarCatalystLibrary;
import com.example.mekanismmagic.integration.naturesaura.client.AuraIntegratedSideConfig;
import com.example.mekanismmagic.integration.naturesaura.client.GuiAuraBar;
import com.example.mekanismmagic.integration.naturesaura.client.NatureAltarCatalystPanel;
import com.example.mekanismmagic.integration.naturesaura.client.NatureMachineGroups;
import com.example.mekanismmagic.integration.naturesaura.client.NatureMachineLayout;
import com.example.mekanismmagic.integration.naturesaura.client.NatureMachineSettingsSection;
import com.example.mekanismmagic.integration.naturesaura.client.NaturesAuraRecipeViewerTypes;
import com.jerry.mekextras.client.gui.element.tab.ExtraGuiSortingTab;

import java.util.List;

import mekanism.api.recipes.cache.CachedRecipe;
import mekanism.client.gui.GuiConfigurableTile;
import mekanism.client.gui.element.bar.GuiVerticalPowerBar;
import mekanism.client.gui.element.tab.GuiEnergyTab;
import mekanism.common.inventory.warning.WarningTracker;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public final class ExtraNatureAltarFactoryScreen
        extends GuiConfigurableTile<ExtraNatureAltarFactoryBlockEntity, ExtraNatureAltarFactoryContainer>
        implements MagicThemedScreen {
    /**
     * Null until addGuiElements first runs, so every hook that touches it checks for null.
     */
    private NatureAltarCatalystPanel catalystPanel;
    /**
     * Handed back to FactoryInputRow.prepare on each rebuild and disposed in removed().
     */
    private FactoryInputRow factoryInputRow;

    public ExtraNatureAltarFactoryScreen(
            ExtraNatureAltarFactoryContainer container, Inventory inventory, Component title
    ) {
        super(container, inventory, title);
        // Tells the shared settings section how to read the matching recipe count and selected
        // output from this block entity class.
        NatureMachineSettingsSection.registerAltar(ExtraNatureAltarFactoryBlockEntity.class,
                ExtraNatureAltarFactoryBlockEntity::getMatchingRecipeCount,
                ExtraNatureAltarFactoryBlockEntity::getSelectedRecipeOutput, 100);
        imageHeight = ExtraNatureAltarFactoryLayout.IMAGE_HEIGHT;
        inventoryLabelY = ExtraNatureAltarFactoryLayout.INVENTORY_LABEL_Y;
        titleLabelY = 4;
        dynamicSlots = true;
        // Width and inventory label position come from the tier ordinal, because the number of
        // process columns changes with the tier.
        imageWidth = ExtraNatureAltarFactoryLayout.imageWidth(tile.tier.ordinal());
        inventoryLabelX = ExtraNatureAltarFactoryLayout.inventoryX(tile.tier.ordinal());
    }

    @Override
    protected void renderBg(
            GuiGraphics graphics, float partialTick, int mouseX, int mouseY
    ) {
        // The themed frame is drawn over the base background, and the panel background is drawn
        // last so it sits on top of the frame.
        super.renderBg(graphics, partialTick, mouseX, mouseY);
        MagicGuiTheme.renderMachineFrame(graphics, leftPos, topPos, imageWidth,
                imageHeight, inventoryLabelY);
        if (catalystPanel != null) {
            catalystPanel.renderBackground(graphics, leftPos, topPos, getWindows());
        }
    }

    @Override
    protected void addGuiElements() {
        // This runs on every init and resize, so the old panel is disposed before a replacement is
        // made.
        factoryInputRow = FactoryInputRow.prepare(factoryInputRow,
                menu);
        if (catalystPanel != null) {
            catalystPanel.dispose();
        }
        // The panel gets only the first PHYSICAL_CATALYST_SLOTS persistent inputs plus page
        // accessors. Its button ids go to the server as menu button clicks and are dropped when
        // there is no game mode; the last callback does nothing.
        catalystPanel = new NatureAltarCatalystPanel(this, tile, menu,
                tile.mekanismMagicPersistentInputs().subList(0, NatureAltarCatalystLibrary.PHYSICAL_CATALYST_SLOTS), tile::catalystPage,
                tile::catalystPageCount, tile::catalystVisibleSlotCount,
                tile::setCatalystLibraryOpen, buttonId -> {
                    if (minecraft.gameMode != null) {
                        minecraft.gameMode.handleInventoryButtonClick(menu.containerId,
                                buttonId);
                    }
                }, () -> {
                });
        super.addGuiElements();
        addRenderableWidget(catalystPanel.tab());
        addRenderableWidget(catalystPanel.previousButton());
        addRenderableWidget(catalystPanel.nextButton());
        // The add and remove callbacks let the side config swap its widgets in and out of this
        // screen.
        AuraIntegratedSideConfig.install(this, tile, children(),
                widget -> addRenderableWidget(widget), widget -> removeWidget(widget));
        addRenderableWidget(new ExtraGuiSortingTab(this, tile));
        // The aura bar sits 20 pixels and the power bar 12 pixels in from the right edge; both
        // start at y 16 and are 52 tall. The energy warning checks index 0.
        addRenderableWidget(new GuiAuraBar(this, tile,
                imageWidth - 20, 16, 52));
        addRenderableWidget(new GuiVerticalPowerBar(this,
                tile.getEnergyContainer(), imageWidth - 12, 16, 52))
                .warning(WarningTracker.WarningType.NOT_ENOUGH_ENERGY,
                        tile.getWarningCheck(CachedRecipe.OperationTracker.RecipeError.NOT_ENOUGH_ENERGY, 0));
        addRenderableWidget(MagicLeftControlLayout.alignEnergyTab(this,
                new GuiEnergyTab(this, tile.getEnergyContainer(), tile::getLastUsage)));
        // With 4 processes, this adds arrows at progressX(0) through progressX(3). Each arrow
        // shows its own process progress and warning, and index is copied into a final local so
        // the lambdas can capture it.
        for (int process = 0; process < tile.tier.processes; process++) {
            int index = process;
            addRenderableWidget(GuiMachineProgress.factoryDown(
                            () -> tile.getScaledProgress(1, index), this,
                            ExtraNatureAltarFactoryLayout.progressX(process))
                    .recipeViewerCategories(NaturesAuraRecipeViewerTypes.NATURE_ALTAR)
                    .warning(WarningTracker.WarningType.INPUT_DOESNT_PRODUCE_OUTPUT,
                            tile.getWarningCheck(CachedRecipe.OperationTracker.RecipeError.INPUT_DOESNT_PRODUCE_OUTPUT, index)));
        }
        // Footer line whose value and tooltip both recompute the selected recipe's name on every
        // read.
        addRenderableWidget(GuiMachineInstrument.line(this,
                NatureMachineLayout.factoryFooter(imageWidth),
                () -> Component.translatable("gui.mekanism_magic.panel.recipe"),
                () -> NatureMachineSettingsSection.recipeName(
                        tile.getSelectedRecipeOutput()),
                MagicGuiTheme::accentSource,
                () -> List.of(net.minecraft.network.chat.Component.translatable(
                        "tooltip.mekanism_magic.nature_altar.choose_recipe",
                        NatureMachineSettingsSection.recipeName(
                                tile.getSelectedRecipeOutput())))));
    }

    @Override
    protected void drawForegroundText(GuiGraphics graphics, int mouseX, int mouseY) {
        MagicGuiTheme.MachineStatus status = tile.getActive()
                ? MagicGuiTheme.MachineStatus.RUNNING
                : MagicGuiTheme.MachineStatus.IDLE;
        drawMachineHeader(graphics, title, status, imageWidth);
        renderInventoryText(graphics);
        // The header and inventory text are drawn before the base foreground, and the panel
        // caption is drawn last so it stays on top.
        super.drawForegroundText(graphics, mouseX, mouseY);
        if (catalystPanel != null) {
            catalystPanel.renderCaption(graphics, font);
        }
    }

    @Override
    public int titleTextColor() {
        return MagicGuiTheme.textPrimary();
    }

    @Override
    public void containerTick() {
        super.containerTick();
        if (catalystPanel != null) {
            catalystPanel.containerTick();
        }
    }

    @Override
    protected void addSlots() {
        // The panel captures slot overlays only after the base slots exist, and slot hints follow.
        super.addSlots();
        if (catalystPanel != null) {
            catalystPanel.captureOverlays(children());
        }
        NatureMachineGroups.slotHints(menu, children());
    }

    @Override
    protected boolean hasClickedOutside(
            double x, double y, int left, int top, int button
    ) {
        // A click inside the panel counts as inside the window, so a carried stack is not treated
        // as dropped outside.
        return (catalystPanel == null || !catalystPanel.contains(x, y, leftPos, topPos))
                && super.hasClickedOutside(x, y, left, top, button);
    }

    @Override
    public void removed() {
        // Both helpers are disposed before the base removal runs.
        if (factoryInputRow != null) {
            factoryInputRow.dispose();
        }
        if (catalystPanel != null) {
            catalystPanel.dispose();
        }
        super.removed();
    }
}
