/*
 * Lays out and drives the essence condenser screen, which shows one bank per essence channel plus
 * a shared energy slot. When the GUI is built, prepareMachineGuiElements moves the menu's own
 * slots to deck positions through RetainedSlotAccess and records them in workSlots.
 * restoreWorkSlots puts them back on rebuild and in removed(). addMachineGuiElements and renderBg
 * read live values from the tile every frame to draw the bank gauges, progress bars and
 * separators. addSlots then adds per-bank hover tooltips to the sample and vessel slot widgets and
 * marks them inactive.
 */
package com.example.mekanismmagic.integration.forbiddenarcanus.client;

import com.example.mekanismmagic.client.gui.GuiMachineInstrument;
import com.example.mekanismmagic.client.gui.GuiMachineReadout;
import com.example.mekanismmagic.client.gui.MagicGuiTheme;
import com.example.mekanismmagic.client.screen.NativeMagicMachineScreen;
import com.example.mekanismmagic.container.MachinePanelLayout;
import com.example.mekanismmagic.container.MachinePanelLayout.Box;
import com.example.mekanismmagic.container.RetainedSlotAccess;
import com.example.mekanismmagic.integration.forbiddenarcanus.EssenceCondenserBlockEntity;
import com.example.mekanismmagic.integration.forbiddenarcanus.EssenceCondenserContainer;
import com.example.mekanismmagic.integration.forbiddenarcanus.HephaestusForge261Bridge;

import java.util.ArrayList;
import java.util.List;

import mekanism.api.inventory.IInventorySlot;
import mekanism.client.gui.element.slot.GuiSlot;
import mekanism.common.inventory.container.slot.InventoryContainerSlot;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

public final class EssenceCondenserScreen
        extends NativeMagicMachineScreen<EssenceCondenserBlockEntity, EssenceCondenserContainer> {
    /**
     * Indexed by channel number in the bank keys, the tooltips and the colour lookups, so it needs
     * at least CHANNEL_COUNT entries or those lookups throw.
     */
    private static final String[] NAMES = {"aureal", "souls", "blood", "experience"};
    /**
     * Colours for each channel, in the same order as NAMES; they tint the bank gauge and fill that
     * channel's progress bar.
     */
    private static final int[] COLORS = {
            -1523877,
            -4938529,
            -3386781,
            -7223957
    };

    /**
     * Menu slots this screen has repositioned, in the same order as the positions computed for
     * them; empty whenever nothing is moved, which makes restoring harmless to repeat.
     */
    private List<InventoryContainerSlot> workSlots = List.of();

    public EssenceCondenserScreen(EssenceCondenserContainer menu, Inventory inventory, Component title) {
        // Height goes to the superclass constructor, and the width is set only after it returns.
        super(menu, inventory, title, MachinePanelLayout.ESSENCE_CONDENSER_HEIGHT);
        imageWidth = MachinePanelLayout.ESSENCE_CONDENSER_WIDTH;
    }

    private EssenceCondenserBlockEntity tile() {
        return getTileEntity();
    }

    @Override
    protected boolean showUpArrow() {
        return false;
    }

    @Override
    protected boolean showProgress() {
        return false;
    }

    @Override
    protected boolean usesRetainedModule() {
        return false;
    }

    @Override
    protected int energyBarHeight() {
        return 32;
    }

    @Override
    protected void prepareMachineGuiElements() {
        // Slots moved by an earlier build are restored first, so a rebuild starts from the menu's
        // own positions instead of stacking a second move on top.
        restoreWorkSlots();
        EssenceCondenserBlockEntity tile = tile();
        // inventories and positions are parallel lists filled in the same order: energy first,
        // then sample, vessel input and vessel output for each channel. For example, channel 0
        // lands at indices 1 to 3 and channel 1 at indices 4 to 6.
        List<IInventorySlot> inventories = new ArrayList<>();
        List<Box> positions = new ArrayList<>();
        inventories.add(tile.getNativeEnergySlot());
        positions.add(MachinePanelLayout.ESSENCE_CONDENSER_ENERGY);
        for (int channel = 0; channel < EssenceCondenserBlockEntity.CHANNEL_COUNT; channel++) {
            inventories.add(tile.getSampleSlot(channel));
            positions.add(new Box(MachinePanelLayout.essenceCondenserSampleX(channel),
                    MachinePanelLayout.essenceCondenserSampleY(channel),
                    16,
                    16));
            inventories.add(tile.getVesselInputSlot(channel));
            positions.add(new Box(MachinePanelLayout.essenceCondenserVesselInputX(channel),
                    MachinePanelLayout.essenceCondenserVesselInputY(channel),
                    16,
                    16));
            inventories.add(tile.getVesselOutputSlot(channel));
            positions.add(new Box(MachinePanelLayout.essenceCondenserVesselOutputX(channel),
                    MachinePanelLayout.essenceCondenserVesselOutputY(channel),
                    16,
                    16));
        }
        List<InventoryContainerSlot> bindings = new ArrayList<>(inventories.size());
        for (IInventorySlot inventory : inventories) {
            // Matching uses reference identity with the tile's slot, so only the menu slot that
            // wraps that exact inventory object counts.
            List<InventoryContainerSlot> matches = menu.getInventoryContainerSlots().stream()
                    .filter(slot -> slot.getInventorySlot() == inventory)
                    .toList();
            // Zero matches, several matches, or a slot that cannot be repositioned all abort the
            // build rather than placing the wrong slot.
            if (matches.size() != 1 || !(matches.getFirst() instanceof RetainedSlotAccess)) {
                throw new IllegalStateException("Essence condenser deck needs one original menu slot per role");
            }
            bindings.add(matches.getFirst());
        }
        // Bindings are collected in full before any slot is moved, so a failed lookup leaves every
        // slot where it was.
        workSlots = List.copyOf(bindings);
        for (int index = 0; index < workSlots.size(); index++) {
            Box position = positions.get(index);
            ((RetainedSlotAccess) workSlots.get(index))
                    .mekanismMagic$positionRetainedSlot(position.x(), position.y(), true);
        }
    }

    private void restoreWorkSlots() {
        // Each moved slot is returned to its menu position, and the list is then cleared so a
        // second call does nothing.
        for (InventoryContainerSlot slot : workSlots) {
            ((RetainedSlotAccess) slot).mekanismMagic$restoreRetainedSlot();
        }
        workSlots = List.of();
    }

    @Override
    public void removed() {
        // Runs before super.removed() so the menu's slots are back in place while the screen is
        // still being torn down.
        restoreWorkSlots();
        super.removed();
    }

    @Override
    protected void addMachineGuiElements() {
        for (int channel = 0; channel < EssenceCondenserBlockEntity.CHANNEL_COUNT; channel++) {
            // A per-iteration copy of the loop counter, so each lambda captures its own channel.
            int fixed = channel;
            // Each supplier re-reads the tile when it is asked, so the gauge follows live values.
            // The fill fraction divides by at least 1, so a capacity of 0 cannot divide by zero.
            addRenderableWidget(GuiMachineInstrument.stacked(this, MachinePanelLayout.essenceCondenserBank(channel),
                    () -> Component.translatable("gui.mekanism_magic.panel.essence." + NAMES[fixed]),
                    () -> Component.literal(GuiMachineReadout.compact(tile().getStoredEssence(fixed))),
                    () -> COLORS[fixed],
                    () -> bankDetails(fixed),
                    () -> tile().getStoredEssence(fixed)
                            / (double) Math.max(1, tile().getEssenceCapacity(fixed))));
        }
    }

    private List<Component> bankDetails(int channel) {
        EssenceCondenserBlockEntity tile = tile();
        ItemStack sample = tile.getSampleSlot(channel).getStack();
        // The preview only counts when the sample's essence belongs to this bank. A sample for
        // another channel, or no preview at all, shows a yield of 0.
        int yield = HephaestusForge261Bridge.previewRetainedEssenceSample(sample)
                .filter(value -> value.channel() == channel)
                .map(HephaestusForge261Bridge.EssenceSample::amount)
                .orElse(0);
        return List.of(
                Component.translatable("gui.mekanism_magic.essence_condenser.bank." + NAMES[channel]),
                Component.translatable("gui.mekanism_magic.essence_condenser.balance",
                        tile.getStoredEssence(channel),
                        tile.getEssenceCapacity(channel)),
                Component.translatable(tile.getLaneStatusKey(channel)),
                Component.translatable("gui.mekanism_magic.essence_condenser.progress",
                        tile.getLaneProgress(channel),
                        tile.getLaneDuration(channel)),
                Component.translatable("gui.mekanism_magic.essence_condenser.energy",
                        tile.getLaneEnergyPerTick(channel)),
                Component.translatable("gui.mekanism_magic.essence_condenser.yield", yield));
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        super.renderBg(graphics, partialTick, mouseX, mouseY);
        for (int channel = 0; channel < EssenceCondenserBlockEntity.CHANNEL_COUNT; channel++) {
            Box progress = MachinePanelLayout.essenceCondenserProgress(channel);
            int x = leftPos + progress.x();
            int y = topPos + progress.y();
            graphics.fill(x, y, x + progress.width(), y + progress.height(), MagicGuiTheme.readoutTrack());
            // Progress over duration is clamped to 0..1 and then truncated. For example, progress
            // 30 of 120 on a 40-pixel bar fills 10 pixels, and a duration of 0 divides by 1.
            int width = (int) (progress.width() * Math.clamp(tile().getLaneProgress(channel)
                    / (double) Math.max(1, tile().getLaneDuration(channel)), 0.0, 1.0));
            if (width > 0) {
                graphics.fill(x, y, x + width, y + progress.height(), COLORS[channel]);
            }
            // A 1-pixel vertical separator is drawn at the right edge of each of the first three
            // banks, spanning 27 to 81 pixels below the panel top.
            if (channel < 3) {
                int separatorX = leftPos + MachinePanelLayout.essenceCondenserBank(channel).right();
                graphics.fill(separatorX,
                        topPos + 27,
                        separatorX + 1,
                        topPos + 81,
                        MagicGuiTheme.readoutTrack());
            }
        }
    }

    @Override
    protected void addSlots() {
        // The slot widgets exist only after the superclass adds them, which is why they are
        // decorated afterwards.
        super.addSlots();
        for (GuiEventListener child : children()) {
            if (!(child instanceof GuiSlot slot)) {
                continue;
            }
            // Sample slots get a tooltip naming their bank and are marked inactive.
            for (int channel = 0; channel < EssenceCondenserBlockEntity.CHANNEL_COUNT; channel++) {
                if (isGuiSlotForInventory(slot, tile().getSampleSlot(channel))) {
                    int fixed = channel;
                    slot.hover(ignored -> List.of(Component.translatable(
                            "tooltip.mekanism_magic.essence_condenser.sample",
                            Component.translatable("gui.mekanism_magic.essence_condenser.bank." + NAMES[fixed]))));
                    slot.active = false;
                }
            }

            for (int channel = 0; channel < EssenceCondenserBlockEntity.CHANNEL_COUNT; channel++) {
                int fixed = channel;
                // Input is tested before output for each channel, and else-if stops a widget from
                // taking both tooltips.
                if (isGuiSlotForInventory(slot, tile().getVesselInputSlot(channel))) {
                    slot.hover(ignored -> List.of(Component.translatable(
                            "tooltip.mekanism_magic.essence_condenser.vessel_input",
                            Component.translatable("gui.mekanism_magic.essence_condenser.bank." + NAMES[fixed]))));
                    slot.active = false;
                } else if (isGuiSlotForInventory(slot, tile().getVesselOutputSlot(channel))) {
                    slot.hover(ignored -> List.of(Component.translatable(
                            "tooltip.mekanism_magic.essence_condenser.vessel_output",
                            Component.translatable("gui.mekanism_magic.essence_condenser.bank." + NAMES[fixed]))));
                    slot.active = false;
                }
            }
        }
    }
}
