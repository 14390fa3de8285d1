/*
 * Client screen for a tiered factory machine. It sizes the panel by tier, then builds the energy,
 * sorting and per-process progress widgets in addGuiElements. A retained-item module and a factory
 * input row are prepared before the superclass adds its elements. The module then takes part in
 * background drawing, foreground captions, slot overlay capture and click-outside testing. Both
 * helpers are disposed when the screen is removed. Each progress arrow reads the block entity's
 * scaled progress for its own process index and shows a warning when its input produces no output.
 */
package com.example.mekanismmagic.client.screen;

import com.example.mekanismmagic.blockentity.NativeSpiritFactoryBlockEntity;
import com.example.mekanismmagic.client.OccultismRecipeViewerTypes;
import com.example.mekanismmagic.client.gui.FactoryInputRow;
import com.example.mekanismmagic.client.gui.GuiMachineProgress;
import com.example.mekanismmagic.client.gui.MagicGuiTheme;
import com.example.mekanismmagic.client.gui.MagicLeftControlLayout;
import com.example.mekanismmagic.client.gui.MagicThemedScreen;
import com.example.mekanismmagic.client.gui.RetainedItemModule;
import com.example.mekanismmagic.container.MachinePanelLayout;
import com.example.mekanismmagic.container.NativeSpiritFactoryContainer;

import mekanism.api.recipes.cache.CachedRecipe;
import mekanism.client.gui.GuiConfigurableTile;
import mekanism.client.gui.element.bar.GuiVerticalPowerBar;
import mekanism.client.gui.element.tab.GuiEnergyTab;
import mekanism.client.gui.element.tab.GuiSortingTab;
import mekanism.common.inventory.warning.WarningTracker;
import mekanism.common.tier.FactoryTier;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public final class NativeSpiritFactoryScreen extends GuiConfigurableTile<NativeSpiritFactoryBlockEntity, NativeSpiritFactoryContainer>
        implements MagicThemedScreen {

    private RetainedItemModule retainedModule;
    private FactoryInputRow factoryInputRow;

    public NativeSpiritFactoryScreen(NativeSpiritFactoryContainer container, Inventory inventory, Component title) {
        super(container, inventory, title);
        this.imageHeight = MachinePanelLayout.FACTORY_HEIGHT;
        this.inventoryLabelY = MachinePanelLayout.inventoryLabelY(this.imageHeight);
        this.titleLabelY = 4;
        this.dynamicSlots = true;
        // The width grows before inventoryLabelX is computed, so the inventory label position is
        // derived from the final, widened width.
        if (this.getTileEntity().tier == FactoryTier.ULTIMATE) {
            this.imageWidth += 34;
        }
        this.inventoryLabelX = MachinePanelLayout.inventoryX(this.imageWidth);
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        super.renderBg(graphics, partialTick, mouseX, mouseY);
        MagicGuiTheme.renderMachineFrame(graphics, this.leftPos, this.topPos, this.imageWidth, this.imageHeight, this.inventoryLabelY);
        // retainedModule is null until addGuiElements runs, and prepare may return null, so every
        // use of it is guarded.
        if (this.retainedModule != null) {
            this.retainedModule.renderBackground(graphics, this.leftPos, this.topPos, this.getWindows());
        }
    }

    @Override
    public int titleTextColor() {
        return MagicGuiTheme.textPrimary();
    }

    @Override
    protected void addGuiElements() {
        // The previous instance is passed back in on each call, since addGuiElements can run again
        // when the screen is re-initialised.
        this.factoryInputRow = FactoryInputRow.prepare(this.factoryInputRow, this.menu);
        this.retainedModule = RetainedItemModule.prepare(this.retainedModule, this, this.menu, this.imageWidth, () -> {});
        // Both helpers must exist before the superclass builds its elements, because addSlots,
        // which captures the module's overlays, depends on them.
        super.addGuiElements();
        if (this.retainedModule != null) {
            this.addRenderableWidget(this.retainedModule.tab());
        }
        this.addRenderableWidget(new GuiSortingTab(this, this.getTileEntity()));
        // The power bar is pinned 12 pixels in from the right edge, so it follows the extra 34
        // pixels at the ultimate tier. Its energy warning uses process index 0.
        this.addRenderableWidget(new GuiVerticalPowerBar(this, this.getTileEntity().getEnergyContainer(), this.imageWidth - 12, 16, 52))
                .warning(WarningTracker.WarningType.NOT_ENOUGH_ENERGY,
                        this.getTileEntity().getWarningCheck(CachedRecipe.OperationTracker.RecipeError.NOT_ENOUGH_ENERGY, 0));
        this.addRenderableWidget(MagicLeftControlLayout.alignEnergyTab(this,
                new GuiEnergyTab(this, this.getTileEntity().getEnergyContainer(), this.getTileEntity()::getLastUsage)));
        // Each process's arrow sits at firstArrowX + process * arrowSpacing. For example, ADVANCED
        // puts process 2 at 39 + 2 * 26 = 91.
        int firstArrowX = switch (this.getTileEntity().tier) {
            case BASIC -> 4 + 55;
            case ADVANCED -> 4 + 35;
            case ELITE -> 4 + 29;
            case ULTIMATE -> 4 + 27;
        };
        int arrowSpacing = switch (this.getTileEntity().tier) {
            case BASIC -> 38;
            case ADVANCED -> 26;
            case ELITE, ULTIMATE -> 19;
        };
        for (int process = 0; process < this.getTileEntity().tier.processes; process++) {
            // The loop variable is copied because the progress lambda and the warning check need
            // an effectively final value.
            int index = process;
            this.addRenderableWidget(GuiMachineProgress.factoryDown(
                            () -> this.getTileEntity().getScaledProgress(1, index), this, firstArrowX + process * arrowSpacing)
                    .recipeViewerCategories(OccultismRecipeViewerTypes.spiritCategories())
                    .warning(WarningTracker.WarningType.INPUT_DOESNT_PRODUCE_OUTPUT,
                            this.getTileEntity().getWarningCheck(CachedRecipe.OperationTracker.RecipeError.INPUT_DOESNT_PRODUCE_OUTPUT, index)));
        }
    }

    @Override
    protected void drawForegroundText(GuiGraphics graphics, int mouseX, int mouseY) {
        MagicGuiTheme.MachineStatus status = this.getTileEntity().getActive()
                ? MagicGuiTheme.MachineStatus.RUNNING
                : MagicGuiTheme.MachineStatus.IDLE;
        this.drawMachineHeader(graphics, this.title, status, this.imageWidth);
        this.renderInventoryText(graphics);
        if (this.retainedModule != null) {
            this.retainedModule.renderCaption(graphics, this.font);
        }
        // The superclass text is drawn after the header, inventory text and module caption.
        super.drawForegroundText(graphics, mouseX, mouseY);
    }

    @Override
    protected void addSlots() {
        super.addSlots();
        if (this.retainedModule != null) {
            // Overlays are captured after super.addSlots, so the slot widgets it just added are
            // already in children().
            this.retainedModule.captureOverlays(this.children());
        }
    }

    @Override
    protected boolean hasClickedOutside(double mouseX, double mouseY, int guiLeft, int guiTop, int mouseButton) {
        // A click inside the retained module's area is never treated as outside, even when it
        // falls beyond the main panel.
        return (this.retainedModule == null || !this.retainedModule.contains(mouseX, mouseY, this.leftPos, this.topPos))
                && super.hasClickedOutside(mouseX, mouseY, guiLeft, guiTop, mouseButton);
    }

    @Override
    public void removed() {
        // Both helpers are disposed before super.removed runs; either may be null if the screen
        // closed before addGuiElements.
        if (this.factoryInputRow != null) {
            this.factoryInputRow.dispose();
        }
        if (this.retainedModule != null) {
            this.retainedModule.dispose();
        }
        super.removed();
    }
}
