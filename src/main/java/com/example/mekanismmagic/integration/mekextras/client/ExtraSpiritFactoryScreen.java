/*
 * Builds the client screen for a tiered Spirit Factory from the Mekanism Extras integration. The
 * constructor sizes the panel from the block entity's tier. addGuiElements first prepares the
 * factory input row and the optional retained-item module, then adds the sorting tab, the power
 * bar, the energy tab and one progress arrow per process. The retained module may be null, so
 * every later use (background, caption, slot capture, click bounds, disposal) checks it first.
 * removed releases both helpers before the base screen tears down.
 */
package com.example.mekanismmagic.integration.mekextras.client;

import com.example.mekanismmagic.client.OccultismRecipeViewerTypes;
import com.example.mekanismmagic.client.gui.FactoryInputRow;
import com.example.mekanismmagic.client.gui.GuiMachineProgress;
import com.example.mekanismmagic.client.gui.MagicGuiTheme;
import com.example.mekanismmagic.client.gui.MagicLeftControlLayout;
import com.example.mekanismmagic.client.gui.MagicThemedScreen;
import com.example.mekanismmagic.client.gui.RetainedItemModule;
import com.example.mekanismmagic.container.MachinePanelLayout;
import com.example.mekanismmagic.integration.mekextras.ExtraSpiritFactoryBlockEntity;
import com.example.mekanismmagic.integration.mekextras.ExtraSpiritFactoryContainer;
import com.example.mekanismmagic.integration.mekextras.ExtraSpiritFactoryLayout;
import com.jerry.mekextras.client.gui.element.tab.ExtraGuiSortingTab;

import mekanism.api.recipes.cache.CachedRecipe;
import mekanism.client.gui.GuiConfigurableTile;
import mekanism.client.gui.element.bar.GuiVerticalPowerBar;
import mekanism.client.gui.element.tab.GuiEnergyTab;
import mekanism.common.inventory.warning.WarningTracker;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public final class ExtraSpiritFactoryScreen
        extends GuiConfigurableTile<ExtraSpiritFactoryBlockEntity, ExtraSpiritFactoryContainer>
        implements MagicThemedScreen {

    /**
     * Rebuilt on each addGuiElements call and possibly null; the other overrides read it only
     * after a null check.
     */
    private RetainedItemModule retainedModule;
    private FactoryInputRow factoryInputRow;

    public ExtraSpiritFactoryScreen(ExtraSpiritFactoryContainer container, Inventory inventory, Component title) {
        super(container, inventory, title);
        // The tier ordinal selects the panel width and inventory label position, so wider tiers
        // with more processes get a wider window.
        int tier = tile.tier.ordinal();
        imageWidth = ExtraSpiritFactoryLayout.imageWidth(tier);
        inventoryLabelX = ExtraSpiritFactoryLayout.inventoryX(tier);
        imageHeight = MachinePanelLayout.FACTORY_HEIGHT;
        inventoryLabelY = MachinePanelLayout.inventoryLabelY(imageHeight);
        titleLabelY = 4;
        dynamicSlots = true;
    }

    @Override
    protected void renderBg(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
        super.renderBg(guiGraphics, partialTick, mouseX, mouseY);
        // Drawn after the base background so the themed frame sits on top of it, sized by the same
        // width, height and inventory label row set in the constructor.
        MagicGuiTheme.renderMachineFrame(guiGraphics, leftPos, topPos,
                imageWidth, imageHeight, inventoryLabelY);
        if (retainedModule != null) {
            retainedModule.renderBackground(guiGraphics, leftPos, topPos, getWindows());
        }
    }

    /*
     * One progress arrow is added per process of the tier; each one reports warnings for its own
     * process and opens the spirit recipe-viewer categories.
     */
    @Override
    protected void addGuiElements() {
        // The previous instances are passed in so prepare can reuse or replace them when elements
        // are rebuilt; the retained module passes a no-op callback.
        factoryInputRow = FactoryInputRow.prepare(factoryInputRow, menu);
        retainedModule = RetainedItemModule.prepare(retainedModule, this,
                menu, imageWidth, () -> {});
        // The base elements are added only after both helpers are prepared, so the retained tab
        // added below refers to the current module.
        super.addGuiElements();
        if (retainedModule != null) {
            addRenderableWidget(retainedModule.tab());
        }
        ExtraSpiritFactoryBlockEntity tile = this.tile;
        addRenderableWidget(new ExtraGuiSortingTab(this, tile));
        // The bar sits 12 pixels in from the right edge, for example x = 188 for a 200-wide panel;
        // its energy warning is checked against process 0 only.
        addRenderableWidget(new GuiVerticalPowerBar(this, tile.getEnergyContainer(), imageWidth - 12, 16, 52))
                .warning(WarningTracker.WarningType.NOT_ENOUGH_ENERGY,
                        tile.getWarningCheck(CachedRecipe.OperationTracker.RecipeError.NOT_ENOUGH_ENERGY, 0));
        addRenderableWidget(MagicLeftControlLayout.alignEnergyTab(this,
                new GuiEnergyTab(this, tile.getEnergyContainer(), tile::getLastUsage)));
        // With a tier of three processes this adds three arrows, each placed at progressX of its
        // process and reporting that process's own index.
        for (int process = 0; process < tile.tier.processes; process++) {
            // The loop counter is copied because the progress and warning lambdas need an
            // effectively final value.
            int index = process;
            addRenderableWidget(GuiMachineProgress.factoryDown(
                            () -> tile.getScaledProgress(1, index), this,
                            ExtraSpiritFactoryLayout.progressX(process))
                    .recipeViewerCategories(OccultismRecipeViewerTypes.spiritCategories())
                    .warning(WarningTracker.WarningType.INPUT_DOESNT_PRODUCE_OUTPUT,
                            tile.getWarningCheck(CachedRecipe.OperationTracker.RecipeError
                                    .INPUT_DOESNT_PRODUCE_OUTPUT, index)));
        }
    }

    @Override
    protected void drawForegroundText(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        // The header shows RUNNING while the tile reports active and IDLE otherwise.
        MagicGuiTheme.MachineStatus status = tile.getActive()
                ? MagicGuiTheme.MachineStatus.RUNNING : MagicGuiTheme.MachineStatus.IDLE;
        drawMachineHeader(guiGraphics, title, status, imageWidth);
        renderInventoryText(guiGraphics);
        if (retainedModule != null) {
            retainedModule.renderCaption(guiGraphics, font);
        }
        // The base foreground is drawn last, over the header, inventory text and caption.
        super.drawForegroundText(guiGraphics, mouseX, mouseY);
    }

    @Override
    public int titleTextColor() { return MagicGuiTheme.textPrimary(); }

    @Override
    protected void addSlots() {
        super.addSlots();
        if (retainedModule != null) {
            // Overlays are captured from children only after the base call has added the slots.
            retainedModule.captureOverlays(children());
        }
    }

    @Override
    protected boolean hasClickedOutside(double mouseX, double mouseY, int guiLeft,
            int guiTop, int mouseButton) {
        // Clicks inside the retained module's area are not treated as outside the window, even if
        // they fall beyond the main panel.
        if (retainedModule != null && retainedModule.contains(mouseX, mouseY, leftPos, topPos)) return false;
        return super.hasClickedOutside(mouseX, mouseY, guiLeft, guiTop, mouseButton);
    }

    @Override
    public void removed() {
        // Both helpers are released before the base screen's own teardown.
        if (factoryInputRow != null) factoryInputRow.dispose();
        if (retainedModule != null) retainedModule.dispose();
        super.removed();
    }
}
