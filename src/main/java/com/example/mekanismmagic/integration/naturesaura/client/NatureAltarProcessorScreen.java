/*
 * Single-machine altar screen built on the shared native machine screen at compact height.
 * prepareMachineGuiElements rebuilds the catalyst panel, and addMachineGuiElements adds the
 * panel's widgets, side config, an aura bar and an aura readout line. Ticks, slot overlays,
 * background, caption, click-outside checks and removal are forwarded to the panel. Unlike the
 * factory screen, panel buttons go through clickMenuButton, the panel receives closeRetainedModule
 * as its close action, and opening a retained module closes the panel.
 */
package com.example.mekanismmagic.integration.naturesaura.client;

import com.example.mekanismmagic.client.gui.GuiMachineInstrument;
import com.example.mekanismmagic.client.gui.GuiMachineReadout;
import com.example.mekanismmagic.client.gui.MagicGuiTheme;
import com.example.mekanismmagic.client.screen.NativeMagicMachineScreen;
import com.example.mekanismmagic.container.MachinePanelLayout;
import com.example.mekanismmagic.integration.naturesaura.NatureAltarCatalystLibrary;
import com.example.mekanismmagic.integration.naturesaura.NatureAltarProcessorBlockEntity;
import com.example.mekanismmagic.integration.naturesaura.NatureAltarProcessorContainer;
import com.example.mekanismmagic.integration.naturesaura.NatureAuraScreenLayout;

import java.util.List;

import mekanism.client.recipe_viewer.type.IRecipeViewerRecipeType;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public final class NatureAltarProcessorScreen
        extends NativeMagicMachineScreen<NatureAltarProcessorBlockEntity, NatureAltarProcessorContainer> {
    private NatureAltarCatalystPanel catalystPanel;

    public NatureAltarProcessorScreen(
            NatureAltarProcessorContainer container,
            Inventory playerInventory,
            Component title) {
        super(container, playerInventory, title, NatureAuraScreenLayout.COMPACT_HEIGHT);
        inventoryLabelY = NatureAuraScreenLayout.COMPACT_LABEL_Y;
    }

    @Override
    protected void prepareMachineGuiElements() {
        if (catalystPanel != null) {
            // The previous panel is disposed before it is replaced, so repeated preparation does
            // not leave an old panel behind.
            catalystPanel.dispose();
        }
        // The panel receives the first PHYSICAL_CATALYST_SLOTS persistent inputs, plus suppliers
        // that read the tile's current page, page count and visible slot count.
        catalystPanel = new NatureAltarCatalystPanel(this, getTileEntity(), menu,
                getTileEntity().mekanismMagicPersistentInputs().subList(0, NatureAltarCatalystLibrary.PHYSICAL_CATALYST_SLOTS), getTileEntity()::catalystPage,
                getTileEntity()::catalystPageCount,
                getTileEntity()::catalystVisibleSlotCount,
                getTileEntity()::setCatalystLibraryOpen, this::clickMenuButton, this::closeRetainedModule);
    }

    @Override
    protected void addMachineGuiElements() {
        // The panel is used here without a null check, so this relies on prepareMachineGuiElements
        // having assigned it first.
        addRenderableWidget(catalystPanel.tab());
        addRenderableWidget(catalystPanel.previousButton());
        addRenderableWidget(catalystPanel.nextButton());
        AuraIntegratedSideConfig.install(this, getTileEntity(), children(), this::addRenderableWidget,
                this::removeWidget);
        addRenderableWidget(new GuiAuraBar(this, getTileEntity(), imageWidth - 20, 16, 52));
        // The line shows a compact aura figure, and its tooltip gives the exact stored amount and
        // the capacity.
        addRenderableWidget(GuiMachineInstrument.line(this, MachinePanelLayout.AURA_AMOUNT,
                () -> Component.translatable("gui.mekanism_magic.panel.aura"),
                () -> Component.literal(GuiMachineReadout.compact(getTileEntity().getStoredAura())),
                MagicGuiTheme::accentSource,
                () -> List.of(Component.translatable(
                        "gui.mekanism_magic.aura_amount",
                        getTileEntity().getStoredAura(),
                        getTileEntity().getAuraCapacity()))));
    }

    @Override
    protected IRecipeViewerRecipeType<?>[] recipeViewerTypes() {
        // The progress widget links only to the altar recipe viewer category.
        return new IRecipeViewerRecipeType<?>[] { NaturesAuraRecipeViewerTypes.NATURE_ALTAR };
    }

    @Override
    protected boolean showUpArrow() {
        return false;
    }

    @Override
    protected int workProgressX() {
        // Fixed x of the work progress arrow in the compact layout.
        return 77;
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
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        super.renderBg(graphics, partialTick, mouseX, mouseY);
        if (catalystPanel != null) {
            catalystPanel.renderBackground(graphics, leftPos, topPos, getWindows());
        }
    }

    @Override
    protected void drawForegroundText(GuiGraphics graphics, int mouseX, int mouseY) {
        super.drawForegroundText(graphics, mouseX, mouseY);
        if (catalystPanel != null) {
            catalystPanel.renderCaption(graphics, font);
        }
    }

    @Override
    protected void onRetainedModuleOpened() {
        if (catalystPanel != null) {
            catalystPanel.close();
        }
    }

    @Override
    protected boolean usesRetainedModule() {
        return false;
    }

    @Override
    protected boolean hasClickedOutside(
            double mouseX,
            double mouseY,
            int guiLeft,
            int guiTop,
            int mouseButton) {
        // A click inside the catalyst panel never counts as outside the window.
        return (catalystPanel == null || !catalystPanel.contains(mouseX, mouseY, leftPos, topPos))
                && super.hasClickedOutside(mouseX, mouseY, guiLeft, guiTop, mouseButton);
    }

    @Override
    public void removed() {
        if (catalystPanel != null) {
            catalystPanel.dispose();
        }
        super.removed();
    }
}
