/*
 * Draws the catalyst identifier assembler's menu in the magic theme and adds one readout naming
 * the imbuements its grid's catalysts identify. That list is rebuilt from the tile whenever the
 * readout asks, by walking the level's imbuement recipes, so it follows changes to the grid
 * without a cached copy. Panel height and label positions come from MachinePanelLayout under the
 * machine id, and the frame, header and inventory label are painted over Mekanism's base screen.
 */
package com.example.mekanismmagic.integration.arsnouveau.client;

import com.example.mekanismmagic.client.gui.GuiMachineInstrument;
import com.example.mekanismmagic.client.gui.MagicGuiTheme;
import com.example.mekanismmagic.client.gui.MagicThemedScreen;
import com.example.mekanismmagic.container.CatalystIdentifierAssemblerContainer;
import com.example.mekanismmagic.container.MachinePanelLayout;
import com.example.mekanismmagic.integration.arsnouveau.ArsNouveauRecipeBridge;
import com.example.mekanismmagic.integration.arsnouveau.CatalystIdentifierAssemblerBlockEntity;

import java.util.List;

import mekanism.client.gui.GuiMekanism;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/**
 * Screen of the catalyst identifier assembler: its 3x3 grid and the imbuement whose catalysts the grid
 * holds.
 */
public final class CatalystIdentifierAssemblerScreen extends GuiMekanism<CatalystIdentifierAssemblerContainer>
        implements MagicThemedScreen {
    /**
     * The block entity behind the menu; identified() asks it, and its level, which imbuements the
     * grid matches.
     */
    private final CatalystIdentifierAssemblerBlockEntity tile;

    public CatalystIdentifierAssemblerScreen(CatalystIdentifierAssemblerContainer container, Inventory inventory, Component title) {
        super(container, inventory, title);
        tile = container.getTileEntity();
        // The menu puts the inventory 25 px in, the centre of a panel 210 wide.
        imageWidth = 210;
        imageHeight = MachinePanelLayout.height("catalyst_identifier_assembler");
        inventoryLabelY = MachinePanelLayout.inventoryLabelY(imageHeight);
        inventoryLabelX = MachinePanelLayout.inventoryX(imageWidth);
        titleLabelY = 4;
        dynamicSlots = true;
    }

    /** Every imbuement whose catalysts the grid holds, by its identifier. */
    private List<String> identified() {
        // Maps each of the level's imbuement recipes to the identifier the tile reports for it and
        // drops empty answers, so the list keeps recipe order and is empty when nothing matches.
        return ArsNouveauRecipeBridge.imbuementRecipes(tile.getLevel()).stream()
                .map(recipe -> tile.catalystIdentifierIdForRecipe(recipe.imbuementId()))
                .filter(id -> !id.isEmpty()).toList();
    }

    /**
     * An empty id shows the translated "none" text rather than a blank value.
     */
    private static Component idOrNone(String id) {
        return id.isEmpty() ? Component.translatable("gui.mekanism_magic.panel.none") : Component.literal(id);
    }

    @Override
    protected void addGuiElements() {
        super.addGuiElements();
        // An 84x24 stacked readout at (118, 25). Its headline is the first identified imbuement or
        // "none", and each supplier calls identified() separately, so both parts read the tile's
        // current state.
        addRenderableWidget(GuiMachineInstrument.stacked(this, new MachinePanelLayout.Box(118, 25, 84, 24),
                () -> Component.translatable("gui.mekanism_magic.catalyst_identifier.identifies"),
                () -> idOrNone(identified().stream().findFirst().orElse("")), MagicGuiTheme::accentSource,
                // Any further imbuement the same catalysts serve is listed under the first.
                () -> identified().stream().skip(1).map(id -> (Component) Component.literal(id)).toList(), null));
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        super.renderBg(graphics, partialTick, mouseX, mouseY);
        MagicGuiTheme.renderMachineFrame(graphics, leftPos, topPos, imageWidth, imageHeight, inventoryLabelY);
    }

    @Override
    protected void drawForegroundText(GuiGraphics graphics, int mouseX, int mouseY) {
        // The header always shows IDLE; no status is read from the tile.
        drawMachineHeader(graphics, title, MagicGuiTheme.MachineStatus.IDLE, imageWidth);
        renderInventoryText(graphics);
        super.drawForegroundText(graphics, mouseX, mouseY);
    }

    @Override
    public int titleTextColor() {
        return MagicGuiTheme.textPrimary();
    }
}
