/*
 * Builds every machine screen's elements in a fixed order inside addGuiElements: subclass
 * preparation, the retained-item module, Mekanism's base elements, the power bar and energy tab,
 * the up arrow, the work progress bar, and finally the subclass's own elements. Subclasses shape
 * the result through small hooks (visibility, progress position and type, recipe-viewer types, bar
 * height, module use) rather than by overriding addGuiElements. The retainedModule field is the
 * one state kept across init calls. It is rebuilt or disposed on each init, used when slots are
 * added, when drawing and in click tests, and disposed when the screen is removed.
 */
package com.example.mekanismmagic.client.screen;

import com.example.mekanismmagic.blockentity.NativeMagicMachineBlockEntity;
import com.example.mekanismmagic.client.gui.MagicGuiTheme;
import com.example.mekanismmagic.client.gui.MagicLeftControlLayout;
import com.example.mekanismmagic.client.gui.MagicThemedScreen;
import com.example.mekanismmagic.client.gui.RetainedItemModule;
import com.example.mekanismmagic.container.MachinePanelLayout;

import mekanism.api.energy.IEnergyContainer;
import mekanism.api.inventory.IInventorySlot;
import mekanism.client.gui.GuiConfigurableTile;
import mekanism.client.gui.element.GuiUpArrow;
import mekanism.client.gui.element.bar.GuiVerticalPowerBar;
import mekanism.client.gui.element.progress.GuiProgress;
import mekanism.client.gui.element.progress.ProgressType;
import mekanism.client.gui.element.slot.GuiSlot;
import mekanism.client.gui.element.tab.GuiEnergyTab;
import mekanism.client.recipe_viewer.type.IRecipeViewerRecipeType;
import mekanism.common.capabilities.energy.MachineEnergyContainer;
import mekanism.common.inventory.container.slot.InventoryContainerSlot;
import mekanism.common.inventory.container.tile.MekanismTileContainer;
import mekanism.common.inventory.warning.WarningTracker;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/**
 * Base screen of the mod's single machines. It lays out the themed frame, the power bar and energy
 * tab when the machine uses energy, the up arrow and the work progress bar (each unless a hook turns
 * it off), then the machine's own elements. It owns the retained-item module of the machines whose
 * slots are profiled in RetainedSlotProfiles.
 */
public abstract class NativeMagicMachineScreen<TILE extends NativeMagicMachineBlockEntity,
        CONTAINER extends MekanismTileContainer<TILE>> extends GuiConfigurableTile<TILE, CONTAINER>
        implements MagicThemedScreen {

    /**
     * Null when the machine has no retained module, and every use below checks for null first. It
     * is kept across re-inits so that RetainedItemModule.prepare receives the previous one.
     */
    private RetainedItemModule retainedModule;

    protected NativeMagicMachineScreen(CONTAINER container, Inventory inventory, Component title, int imageHeight) {
        super(container, inventory, title);
        // imageHeight must be set before the label positions, because inventoryLabelY is derived
        // from it. imageWidth is whatever the superclass constructor left.
        this.imageHeight = imageHeight;
        // Both labels follow the panel size; subclasses may move the inventory label afterwards.
        this.inventoryLabelY = MachinePanelLayout.inventoryLabelY(imageHeight);
        this.inventoryLabelX = MachinePanelLayout.inventoryX(imageWidth);
        this.titleLabelY = 4;
        this.dynamicSlots = true;
    }

    /** Whether the arrow from the energy slot up to the input slot is drawn. */
    protected boolean showUpArrow() {
        return true;
    }

    /** Whether addWorkGuiElements adds the work progress bar. */
    protected boolean showProgress() {
        return true;
    }

    /**
     * Positions are relative to the screen's corner; the default 86, 38 is level with the up arrow
     * at 60, 38.
     */
    protected int workProgressX() {
        return 86;
    }

    protected int workProgressY() {
        return 38;
    }

    protected ProgressType progressType() {
        return ProgressType.BAR;
    }

    /** The recipe-viewer categories a click on the progress bar opens; none by default. */
    protected IRecipeViewerRecipeType<?>[] recipeViewerTypes() {
        // An empty array, not null, so the bar is handed no categories and links nowhere.
        return new IRecipeViewerRecipeType<?>[0];
    }

    /** Runs first on every init, before any element or slot is added. */
    protected void prepareMachineGuiElements() {
    }

    protected void addMachineGuiElements() {
    }

    /** Adds the work progress bar, filled by progress over the required progress. */
    protected void addWorkGuiElements() {
        if (!showProgress()) {
            return;
        }
        addRenderableWidget(new GuiProgress(() -> {
            int required = getTileEntity().getProgressRequired();
            // A required value of zero or less gives 0 instead of dividing by zero, so an idle
            // machine shows an empty bar. The double cast avoids integer division; for example,
            // progress 30 of 120 fills a quarter.
            return required <= 0 ? 0D : (double) getTileEntity().getProgress() / required;
        }, progressType(), this, workProgressX(), workProgressY())
                .recipeViewerCategories(recipeViewerTypes())
                .warning(WarningTracker.WarningType.INPUT_DOESNT_PRODUCE_OUTPUT,
                        getTileEntity()::hasInputDoesntProduceOutputWarning));
    }

    /** Runs when the retained module opens, before its slots show. */
    protected void onRetainedModuleOpened() {
    }

    /**
     * Returning false makes the next init dispose any existing module and skip its tab, overlays,
     * drawing and click area.
     */
    protected boolean usesRetainedModule() {
        return true;
    }

    /**
     * The power bar starts at y 16, so the default height of 52 spans y 16 to 68.
     */
    protected int energyBarHeight() {
        return 52;
    }

    @Override
    protected void addGuiElements() {
        // Runs before anything else, so whatever it sets up is in place for every hook and element
        // that follows.
        prepareMachineGuiElements();
        // The previous module is handed back because init runs again on resize; without the module
        // a previous one is still put away.
        if (usesRetainedModule()) {
            retainedModule = RetainedItemModule.prepare(retainedModule, this, menu, imageWidth,
                    this::onRetainedModuleOpened);
        } else if (retainedModule != null) {
            retainedModule.dispose();
            retainedModule = null;
        }
        super.addGuiElements();
        if (retainedModule != null) {
            addRenderableWidget(retainedModule.tab());
        }
        // A null container means the machine uses no energy, so neither the power bar nor the
        // energy tab is added.
        IEnergyContainer energy = getTileEntity().mekanismMagicEnergyContainer();
        if (energy != null) {
            addRenderableWidget(new GuiVerticalPowerBar(this, energy, imageWidth - 12, 16, energyBarHeight()))
                    .warning(WarningTracker.WarningType.NOT_ENOUGH_ENERGY, getTileEntity()::hasNotEnoughEnergyWarning);
            addRenderableWidget(MagicLeftControlLayout.alignEnergyTab(this,
                    new GuiEnergyTab(this, energy, () -> getTileEntity().getActive()
                            && energy instanceof MachineEnergyContainer<?> machine ? machine.getEnergyPerTick() : 0L)));
        }
        if (showUpArrow()) {
            addRenderableWidget(new GuiUpArrow(this, 60, 38));
        }
        // Work elements go in before the subclass's own, so the subclass's elements come later in
        // the widget list.
        addWorkGuiElements();
        addMachineGuiElements();
    }

    @Override
    protected void addSlots() {
        super.addSlots();
        if (retainedModule != null) {
            // Runs after super.addSlots, so the slot elements it collects from children() already
            // exist.
            retainedModule.captureOverlays(children());
        }
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        super.renderBg(graphics, partialTick, mouseX, mouseY);
        // The frame is filled after the base background and covers it; the module's background
        // comes last and is given the open windows.
        MagicGuiTheme.renderMachineFrame(graphics, leftPos, topPos, imageWidth, imageHeight, inventoryLabelY);
        if (retainedModule != null) {
            retainedModule.renderBackground(graphics, leftPos, topPos, getWindows());
        }
    }

    @Override
    protected void drawForegroundText(GuiGraphics graphics, int mouseX, int mouseY) {
        drawMachineHeader(graphics, title, getTileEntity().getActive() ? MagicGuiTheme.MachineStatus.RUNNING
                : MagicGuiTheme.MachineStatus.IDLE, imageWidth);
        renderInventoryText(graphics);
        if (retainedModule != null) {
            retainedModule.renderCaption(graphics, font);
        }
        // The base text is drawn last, after the header and captions, so it sits on top of them.
        super.drawForegroundText(graphics, mouseX, mouseY);
    }

    @Override
    public int titleTextColor() {
        return MagicGuiTheme.textPrimary();
    }

    @Override
    protected boolean hasClickedOutside(double mouseX, double mouseY, int guiLeft, int guiTop, int mouseButton) {
        // The docked module lies past the main frame; a click in it is inside.
        return (retainedModule == null || !retainedModule.contains(mouseX, mouseY, leftPos, topPos))
                && super.hasClickedOutside(mouseX, mouseY, guiLeft, guiTop, mouseButton);
    }

    @Override
    public void removed() {
        if (retainedModule != null) {
            // Disposed whenever the screen closes, as on the path in addGuiElements that drops the
            // module.
            retainedModule.dispose();
        }
        super.removed();
    }

    /** Sends a menu button click to the server; nothing is sent without a game mode. */
    protected void clickMenuButton(int buttonId) {
        if (minecraft.gameMode != null) {
            // Sends the click for this menu's container id, and the server side decides what the
            // id means. The id's meaning is set by the subclass and its menu.
            minecraft.gameMode.handleInventoryButtonClick(menu.containerId, buttonId);
        }
    }

    protected void closeRetainedModule() {
        if (retainedModule != null) {
            // Does nothing when there is no module.
            retainedModule.close();
        }
    }

    /**
     * Whether the GUI slot frames the menu slot backed by this inventory slot; frames sit one pixel up
     * and left of their slot.
     */
    protected boolean isGuiSlotForInventory(GuiSlot visual, IInventorySlot inventory) {
        // Only the first menu slot backed by this inventory slot is compared. For example, a menu
        // slot at 64, 35 matches a GUI slot at 63, 34. No backing slot gives false.
        for (InventoryContainerSlot slot : menu.getInventoryContainerSlots()) {
            if (slot.getInventorySlot() == inventory) {
                return visual.getRelativeX() + 1 == slot.x && visual.getRelativeY() + 1 == slot.y;
            }
        }
        return false;
    }

    protected boolean isRetainedGuiSlot(GuiSlot visual) {
        // Always false without a module; otherwise the module decides.
        return retainedModule != null && retainedModule.isVisualSlot(visual);
    }
}
