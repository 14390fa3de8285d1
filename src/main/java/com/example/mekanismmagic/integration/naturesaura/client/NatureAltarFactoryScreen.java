/*
 * Client screen for the tiered altar factory. The constructor sizes the window from the tile's
 * tier, and addGuiElements builds the catalyst panel, side config, aura and energy bars, one
 * progress arrow per process, and a recipe footer. The catalyst panel is a field that is rebuilt
 * on every element pass. The screen forwards its background, caption, tick, slot-overlay and
 * click-outside hooks to that panel, and disposes both the panel and the input row when it is
 * removed. Panel button presses reach the server as inventory button clicks tagged with the menu's
 * container id.
 */
package com.example.mekanismmagic.integration.naturesaura.client;

import com.example.mekanismmagic.client.gui.FactoryInputRow;
import com.example.mekanismmagic.client.gui.GuiMachineInstrument;
import com.example.mekanismmagic.client.gui.GuiMachineProgress;
import com.example.mekanismmagic.client.gui.MagicGuiTheme;
import com.example.mekanismmagic.client.gui.MagicLeftControlLayout;
import com.example.mekanismmagic.client.gui.MagicThemedScreen;
import com.example.mekanismmagic.integration.naturesaura.NatureAltarCatalystLibrary;
import com.example.mekanismmagic.integration.naturesaura.NatureAltarFactoryBlockEntity;
import com.example.mekanismmagic.integration.naturesaura.NatureAltarFactoryContainer;
import com.example.mekanismmagic.integration.naturesaura.NatureAltarFactoryLayout;

import java.util.List;

import mekanism.api.recipes.cache.CachedRecipe;
import mekanism.client.gui.GuiConfigurableTile;
import mekanism.client.gui.element.bar.GuiVerticalPowerBar;
import mekanism.client.gui.element.tab.GuiEnergyTab;
import mekanism.client.gui.element.tab.GuiSortingTab;
import mekanism.common.inventory.warning.WarningTracker;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public final class NatureAltarFactoryScreen
        extends GuiConfigurableTile<NatureAltarFactoryBlockEntity, NatureAltarFactoryContainer>
        implements MagicThemedScreen {
    private NatureAltarCatalystPanel catalystPanel;
    private FactoryInputRow factoryInputRow;

    public NatureAltarFactoryScreen(NatureAltarFactoryContainer container, Inventory inventory, Component title) {
        super(container, inventory, title);
        imageHeight = NatureAltarFactoryLayout.IMAGE_HEIGHT;
        inventoryLabelY = NatureAltarFactoryLayout.INVENTORY_LABEL_Y;
        titleLabelY = 4;
        dynamicSlots = true;
        // Width and inventory label X come from the tier's layout, since the tier decides how many
        // process columns addGuiElements lays out.
        imageWidth = NatureAltarFactoryLayout.imageWidth(getTileEntity().tier);
        inventoryLabelX = NatureAltarFactoryLayout.inventoryX(getTileEntity().tier);
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        super.renderBg(graphics, partialTick, mouseX, mouseY);
        MagicGuiTheme.renderMachineFrame(graphics, leftPos, topPos, imageWidth, imageHeight, inventoryLabelY);
        // The panel only exists once addGuiElements has run, so every hook that touches it checks
        // for null first.
        if (catalystPanel != null) {
            catalystPanel.renderBackground(graphics, leftPos, topPos, getWindows());
        }
    }

    @Override
    protected void addGuiElements() {
        // The previous row is passed in so prepare can reuse or replace it on re-initialisation,
        // and removed disposes whatever ends up stored here.
        factoryInputRow = FactoryInputRow.prepare(factoryInputRow, menu);
        // The old panel is disposed before the field is overwritten, so each rebuild releases the
        // previous panel.
        if (catalystPanel != null) {
            catalystPanel.dispose();
        }
        // Only the first PHYSICAL_CATALYST_SLOTS persistent inputs go to the panel. Page, page
        // count and visible slot count are passed as suppliers, so the panel reads live tile
        // state. The final argument is a no-op close action.
        catalystPanel = new NatureAltarCatalystPanel(this, getTileEntity(), menu,
                getTileEntity().mekanismMagicPersistentInputs().subList(0, NatureAltarCatalystLibrary.PHYSICAL_CATALYST_SLOTS), getTileEntity()::catalystPage,
                getTileEntity()::catalystPageCount,
                getTileEntity()::catalystVisibleSlotCount,
                getTileEntity()::setCatalystLibraryOpen, buttonId -> {
                    // With no game mode there is nowhere to send the click, so it is dropped.
                    if (minecraft.gameMode != null) {
                        minecraft.gameMode.handleInventoryButtonClick(menu.containerId, buttonId);
                    }
                }, () -> {
                });
        super.addGuiElements();
        // The panel's tab and its two paging buttons are registered as screen widgets so they
        // render and receive input.
        addRenderableWidget(catalystPanel.tab());
        addRenderableWidget(catalystPanel.previousButton());
        addRenderableWidget(catalystPanel.nextButton());
        AuraIntegratedSideConfig.install(this, getTileEntity(), children(), this::addRenderableWidget,
                this::removeWidget);
        addRenderableWidget(new GuiSortingTab(this, getTileEntity()));
        // The aura bar sits 8 pixels left of the energy bar. Both start at y 16 and are 52 high.
        addRenderableWidget(new GuiAuraBar(this, getTileEntity(), imageWidth - 20, 16, 52));
        // The energy warning checks the NOT_ENOUGH_ENERGY error of process 0 only.
        addRenderableWidget(new GuiVerticalPowerBar(this, getTileEntity().getEnergyContainer(), imageWidth - 12, 16, 52))
                .warning(WarningTracker.WarningType.NOT_ENOUGH_ENERGY, getTileEntity().getWarningCheck(
                        CachedRecipe.OperationTracker.RecipeError.NOT_ENOUGH_ENERGY, 0));
        // Align the energy tab with the left control rail.
        addRenderableWidget(MagicLeftControlLayout.alignEnergyTab(this,
                new GuiEnergyTab(this, getTileEntity().getEnergyContainer(),
                        getTileEntity()::getLastUsage)));
        int firstX = NatureAltarFactoryLayout.firstProcessX(getTileEntity().tier);
        int spacing = NatureAltarFactoryLayout.processSpacing(getTileEntity().tier);
        // Each process gets its own arrow at firstX + process * spacing + 4. For example, with
        // firstX 30 and spacing 38, process 2 lands at 110.
        for (int process = 0; process < getTileEntity().tier.processes; process++) {
            // The loop counter is copied to a local so the progress and warning lambdas each
            // capture their own process index.
            int index = process;
            addRenderableWidget(GuiMachineProgress.factoryDown(() -> getTileEntity().getScaledProgress(1, index), this,
                    firstX + process * spacing + 4)
                    .recipeViewerCategories(NaturesAuraRecipeViewerTypes.NATURE_ALTAR).warning(
                            WarningTracker.WarningType.INPUT_DOESNT_PRODUCE_OUTPUT,
                            getTileEntity().getWarningCheck(
                                    CachedRecipe.OperationTracker.RecipeError.INPUT_DOESNT_PRODUCE_OUTPUT, index)));
        }
        // The footer shows the selected recipe's name, and its tooltip repeats that name in the
        // choose-recipe hint.
        addRenderableWidget(GuiMachineInstrument.line(this, NatureMachineLayout.factoryFooter(imageWidth),
                () -> Component.translatable("gui.mekanism_magic.panel.recipe"),
                () -> NatureMachineSettingsSection.recipeName(getTileEntity().getSelectedRecipeOutput()),
                MagicGuiTheme::accentSource,
                () -> List.of(Component.translatable("tooltip.mekanism_magic.nature_altar.choose_recipe",
                        NatureMachineSettingsSection.recipeName(getTileEntity().getSelectedRecipeOutput())))));
    }

    @Override
    protected void drawForegroundText(GuiGraphics graphics, int mouseX, int mouseY) {
        // The header reads RUNNING while the tile is active and IDLE otherwise.
        MagicGuiTheme.MachineStatus status = getTileEntity().getActive() ? MagicGuiTheme.MachineStatus.RUNNING
                : MagicGuiTheme.MachineStatus.IDLE;
        drawMachineHeader(graphics, title, status, imageWidth);
        renderInventoryText(graphics);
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
        super.addSlots();
        if (catalystPanel != null) {
            catalystPanel.captureOverlays(children());
        }
        NatureMachineGroups.slotHints(menu, children());
    }

    @Override
    protected boolean hasClickedOutside(
            double mouseX,
            double mouseY,
            int guiLeft,
            int guiTop,
            int mouseButton) {
        // A click on the catalyst panel, which can extend past the main frame, never counts as
        // outside. Anywhere else, the parent's check decides.
        return (catalystPanel == null || !catalystPanel.contains(mouseX, mouseY, leftPos, topPos))
                && super.hasClickedOutside(mouseX, mouseY, guiLeft, guiTop, mouseButton);
    }

    @Override
    public void removed() {
        // Both helpers are released before the parent teardown runs.
        if (factoryInputRow != null) {
            factoryInputRow.dispose();
        }
        if (catalystPanel != null) {
            catalystPanel.dispose();
        }
        super.removed();
    }
}
