/*
 * Builds the client screen for the aura fuel generator at the compact panel height. It adds a
 * progress bar for how much of the loaded fuel's aura has been used, an aura bar, and two readout
 * lines for remaining fuel aura and the selected aura type mode. Every value comes through a
 * supplier that reads the block entity, so each redraw shows its current state. The native
 * side-configuration tab is swapped for the Aura-aware one, and slot hints are attached once the
 * base class has created the slots.
 */
package com.example.mekanismmagic.integration.naturesaura.client;

import com.example.mekanismmagic.client.gui.GuiMachineInstrument;
import com.example.mekanismmagic.client.gui.GuiMachineReadout;
import com.example.mekanismmagic.client.gui.MagicGuiTheme;
import com.example.mekanismmagic.client.screen.NativeMagicMachineScreen;
import com.example.mekanismmagic.container.MachinePanelLayout;
import com.example.mekanismmagic.integration.naturesaura.AuraFuelGeneratorBlockEntity;
import com.example.mekanismmagic.integration.naturesaura.AuraFuelGeneratorContainer;
import com.example.mekanismmagic.integration.naturesaura.NatureAuraScreenLayout;

import java.util.List;

import mekanism.client.gui.element.progress.GuiProgress;
import mekanism.client.gui.element.progress.ProgressType;
import mekanism.common.inventory.warning.WarningTracker;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public final class AuraFuelGeneratorScreen extends NativeMagicMachineScreen<AuraFuelGeneratorBlockEntity, AuraFuelGeneratorContainer> {

	public AuraFuelGeneratorScreen(AuraFuelGeneratorContainer menu, Inventory inventory, Component title) {
		super(menu, inventory, title, NatureAuraScreenLayout.COMPACT_HEIGHT);
		// Moves the inventory label up to match the shorter compact panel instead of the default
		// position.
		this.inventoryLabelY = NatureAuraScreenLayout.COMPACT_LABEL_Y;
	}

	@Override
	protected void addWorkGuiElements() {
		addRenderableWidget(new GuiProgress(() -> {
			long total = getTileEntity().getFuelTotalAura();
			// Progress is the consumed share, 1 - remaining/total: with total 400 and remaining
			// 100 the bar shows 0.75. A total of zero or less shows 0, which also avoids dividing
			// by zero when no fuel is loaded.
			return total <= 0L ? 0D : 1D - (double) getTileEntity().getRemainingFuelAura() / (double) total;
		}, ProgressType.BAR, this, 86, 38)
				.warning(WarningTracker.WarningType.INPUT_DOESNT_PRODUCE_OUTPUT, getTileEntity()::hasInputDoesntProduceOutputWarning)
				.recipeViewerCategories(NaturesAuraRecipeViewerTypes.AURA_FUEL));
	}

	@Override
	protected void addMachineGuiElements() {
		// Removes any native side-config tabs already among the children and adds the Aura tab,
		// unless one is already present.
		AuraIntegratedSideConfig.install(this, getTileEntity(), children(), this::addRenderableWidget, this::removeWidget);
		addRenderableWidget(NatureMachineGroups.caption(this, "gui.mekanism_magic.group.fuel", 44, 22, 40));
		// The aura bar is anchored 14 pixels in from the right edge, so its position follows the
		// panel width.
		addRenderableWidget(new GuiAuraBar(this, getTileEntity(), this.imageWidth - 14, 16, 52));
		addRenderableWidget(GuiMachineInstrument.line(this, MachinePanelLayout.FUEL_AMOUNT,
				() -> Component.translatable("gui.mekanism_magic.panel.fuel"),
				() -> Component.literal(GuiMachineReadout.compact(getTileEntity().getRemainingFuelAura())), MagicGuiTheme::accentSource,
				() -> List.of(Component.translatable("gui.mekanism_magic.aura_fuel_remaining", getTileEntity().getRemainingFuelAura()))));
		// The footer line shows the label for the selected aura type mode, and its tooltip repeats
		// the mode title.
		addRenderableWidget(GuiMachineInstrument.line(this, NatureMachineLayout.FUEL_FOOTER,
				() -> Component.translatable("gui.mekanism_magic.aura_mode.title"),
				() -> NatureMachineSettingsSection.auraTypeLabel(getTileEntity().getSelectedAuraTypeMode()), MagicGuiTheme::accentSource,
				() -> List.of(Component.translatable("gui.mekanism_magic.aura_mode.title"))));
	}

	@Override
	protected void addSlots() {
		super.addSlots();
		// It runs after super.addSlots so the slots already exist.
		NatureMachineGroups.slotHints(this.menu, children());
	}
}
