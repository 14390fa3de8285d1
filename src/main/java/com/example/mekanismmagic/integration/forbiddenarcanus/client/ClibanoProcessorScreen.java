/*
 * Client screen for the Clibano processor: it adds a claim-experience button and a fire readout
 * line, refreshes the button from the block entity on each container tick, draws a divider, and
 * gives empty input and output slots hover hints. The button only sends the CLAIM_EXPERIENCE id
 * through the menu; claiming happens on the container side. The fire readout and its tooltip both
 * read fire type and soul ticks from the block entity each time they are rendered.
 */
package com.example.mekanismmagic.integration.forbiddenarcanus.client;

import com.example.mekanismmagic.client.gui.GuiMachineInstrument;
import com.example.mekanismmagic.client.gui.MagicGuiTheme;
import com.example.mekanismmagic.client.screen.NativeMagicMachineScreen;
import com.example.mekanismmagic.container.MachinePanelLayout;
import com.example.mekanismmagic.integration.forbiddenarcanus.ClibanoProcessorBlockEntity;
import com.example.mekanismmagic.integration.forbiddenarcanus.ClibanoProcessorContainer;

import java.util.List;
import java.util.Locale;

import mekanism.api.inventory.IInventorySlot;
import mekanism.client.gui.element.button.MekanismButton;
import mekanism.client.gui.element.slot.GuiSlot;
import mekanism.common.inventory.container.slot.InventoryContainerSlot;
import mekanism.common.inventory.slot.InputInventorySlot;
import mekanism.common.inventory.slot.OutputInventorySlot;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public final class ClibanoProcessorScreen
        extends NativeMagicMachineScreen<ClibanoProcessorBlockEntity, ClibanoProcessorContainer> {
    /**
     * Set in addMachineGuiElements, so containerTick checks for null in case it runs before the
     * widgets exist.
     */
    private MekanismButton experienceButton;

    public ClibanoProcessorScreen(
            ClibanoProcessorContainer container,
            Inventory inventory,
            Component title
    ) {
        super(container, inventory, title, MachinePanelLayout.CLIBANO_HEIGHT);
    }

    @Override
    protected boolean showUpArrow() {
        return false;
    }

    @Override
    protected void addMachineGuiElements() {
        experienceButton = addRenderableWidget(new MekanismButton(
                this,
                84,
                62,
                44,
                14,
                Component.translatable("gui.mekanism_magic.clibano.claim_xp"),
                (button, mouseX, mouseY) -> {
                    // Returning true marks the click as handled.
                    clickMenuButton(ClibanoProcessorContainer.CLAIM_EXPERIENCE);
                    return true;
                }));
        addRenderableWidget(GuiMachineInstrument.line(
                this,
                MachinePanelLayout.CLIBANO_FIRE,
                this::fireName,
                () -> Component.translatable(
                        "gui.mekanism_magic.panel.seconds",
                        (getTileEntity().getSoulTicks() + 19) / 20),
                () -> 0xFFE5B765,
                () -> List.of(Component.translatable(
                        "gui.mekanism_magic.clibano.fire_status",
                        fireName(),
                        (getTileEntity().getSoulTicks() + 19) / 20))));
    }

    @Override
    public void containerTick() {
        super.containerTick();
        if (experienceButton != null) {
            // The button is active only while stored experience is positive, and the tooltip is
            // rebuilt every tick so it shows the current amount.
            experienceButton.active = getTileEntity().getStoredExperience() > 0.0;
            experienceButton.setTooltip(Tooltip.create(Component.translatable(
                    "gui.mekanism_magic.clibano.experience_available",
                    experienceLabel(getTileEntity().getStoredExperience()))));
        }
    }

    @Override
    protected void renderBg(
            GuiGraphics graphics,
            float partialTick,
            int mouseX,
            int mouseY
    ) {
        super.renderBg(graphics, partialTick, mouseX, mouseY);
        // A one-pixel horizontal line from x 8 to 152 at y 57, relative to the screen origin.
        graphics.fill(
                leftPos + 8,
                topPos + 57,
                leftPos + 152,
                topPos + 58,
                MagicGuiTheme.readoutTrack());
    }

    @Override
    protected void addSlots() {
        super.addSlots();
        // Each visual slot is matched against every backing container slot; input slots get the
        // inputs hint, output slots the output hint, other kinds none.
        for (GuiEventListener child : children()) {
            if (child instanceof GuiSlot visual) {
                for (InventoryContainerSlot backing : menu.getInventoryContainerSlots()) {
                    IInventorySlot inventory = backing.getInventorySlot();
                    String key = inventory instanceof InputInventorySlot
                            ? "gui.mekanism_magic.panel.inputs"
                            : inventory instanceof OutputInventorySlot
                            ? "gui.mekanism_magic.panel.output"
                            : null;
                    if (key != null && isGuiSlotForInventory(visual, inventory)) {
                        // The hint is shown only while the backing slot is empty; a filled slot
                        // returns no lines.
                        visual.hover(ignored -> inventory.isEmpty()
                                ? List.of(Component.translatable(key))
                                : List.of());
                    }
                }
            }
        }
    }

    private Component fireName() {
        return Component.translatable(
                "gui.mekanism_magic.clibano.fire."
                        + getTileEntity().getFireType().name().toLowerCase(Locale.ROOT));
    }

    /**
     * Large amounts are abbreviated: 1,234,567 shows as "1.23M", 12,345 as "12.3k", and 9,999
     * stays "9999.0" because the k form starts at 10,000.
     */
    private static String experienceLabel(double amount) {
        if (amount >= 1_000_000.0) {
            return String.format(Locale.ROOT, "%.2fM", amount / 1_000_000.0);
        }
        if (amount >= 10_000.0) {
            return String.format(Locale.ROOT, "%.1fk", amount / 1_000.0);
        }
        return String.format(Locale.ROOT, "%.1f", amount);
    }
}
