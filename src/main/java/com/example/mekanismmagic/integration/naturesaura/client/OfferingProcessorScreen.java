/*
 * Client screen for the offering processor, built on NativeMagicMachineScreen with the panel
 * height from MachinePanelLayout.OFFERING_HEIGHT. On top of the base machine layout it adds a
 * divider and one status line. The status line reads the block entity each time it is drawn and
 * shows whether the wither rose bonus is on. Its tooltip compares the roses held against
 * WITHER_ROSES_FOR_BONUS. The recipe viewer link leads to the offering type only.
 */
package com.example.mekanismmagic.integration.naturesaura.client;

import com.example.mekanismmagic.client.gui.GuiMachineInstrument;
import com.example.mekanismmagic.client.gui.MagicGuiTheme;
import com.example.mekanismmagic.client.screen.NativeMagicMachineScreen;
import com.example.mekanismmagic.container.MachinePanelLayout;
import com.example.mekanismmagic.integration.naturesaura.OfferingProcessorBlockEntity;
import com.example.mekanismmagic.integration.naturesaura.OfferingProcessorContainer;

import java.util.List;

import mekanism.client.recipe_viewer.type.IRecipeViewerRecipeType;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public final class OfferingProcessorScreen
        extends NativeMagicMachineScreen<OfferingProcessorBlockEntity, OfferingProcessorContainer> {
    public OfferingProcessorScreen(OfferingProcessorContainer container, Inventory inventory, Component title) {
        super(container, inventory, title, MachinePanelLayout.OFFERING_HEIGHT);
    }

    /**
     * Returns false so the base screen leaves out its up arrow for this machine.
     */
    @Override
    protected boolean showUpArrow() {
        return false;
    }

    @Override
    protected IRecipeViewerRecipeType<?>[] recipeViewerTypes() {
        // The single entry ties this screen to NaturesAuraRecipeViewerTypes.OFFERING.
        return new IRecipeViewerRecipeType<?>[]{NaturesAuraRecipeViewerTypes.OFFERING};
    }

    @Override
    protected void addMachineGuiElements() {
        // A rule one pixel high and 160 wide at (8, 71) separates the panel from the bonus line.
        addRenderableWidget(NatureMachineGroups.rule(this, 8, 71, 160, 1));
        // Label, value and tooltip are suppliers, so the text follows the block entity's live
        // state; e.g. with 3 roses in the slot the tooltip gets 3 and WITHER_ROSES_FOR_BONUS as
        // its two arguments.
        addRenderableWidget(GuiMachineInstrument.line(
                this,
                MachinePanelLayout.OFFERING_BONUS,
                () -> Component.translatable("gui.mekanism_magic.panel.bonus"),
                () -> Component.translatable(getTileEntity().hasWitherRoseBonus()
                        ? "gui.mekanism_magic.panel.enabled"
                        : "gui.mekanism_magic.panel.disabled"),
                MagicGuiTheme::accentSource,
                () -> List.of(Component.translatable("gui.mekanism_magic.offering.wither_bonus",
                        getTileEntity().getWitherRoseSlot().getCount(), OfferingProcessorBlockEntity.WITHER_ROSES_FOR_BONUS))
        ));
    }

    @Override
    protected void addSlots() {
        // The base slots must exist before slotHints runs, since it works over the menu and the
        // widgets already in children().
        super.addSlots();
        NatureMachineGroups.slotHints(menu, children());
    }
}
