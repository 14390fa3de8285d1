/*
 * Builds small pieces for Nature's Aura machine screens. caption and rule make inactive GUI
 * elements that draw, in theme colours, either a centred translated label clipped to a width or a
 * filled bar. slotHints adds role tooltips to the slot widgets already on a screen. It must run
 * after the screen has added its children, because it pairs each visible GuiSlot with a container
 * slot by position. It only changes slots that the tile reports as pattern inputs or outputs.
 */
package com.example.mekanismmagic.integration.naturesaura.client;

import com.example.mekanismmagic.api.IMekanismMagicAutomation;
import com.example.mekanismmagic.client.gui.MagicGuiTheme;

import java.util.List;

import mekanism.api.inventory.IInventorySlot;
import mekanism.client.gui.IGuiWrapper;
import mekanism.client.gui.element.GuiElement;
import mekanism.client.gui.element.slot.GuiSlot;
import mekanism.common.inventory.container.slot.InventoryContainerSlot;
import mekanism.common.inventory.container.tile.MekanismTileContainer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

public final class NatureMachineGroups {
    private NatureMachineGroups() {}
    /**
     * The text is clipped to the width before centring, so the offset (width - text width) / 2 is
     * never negative. For example, a 40-pixel label in a 60-pixel caption starts 10 pixels in.
     * Setting active to false stops the caption from taking clicks.
     */
    public static GuiElement caption(IGuiWrapper gui, String key, int x, int y, int width) {return new GuiElement(gui,x,y,width,10){{active=false;}@Override public void renderForeground(GuiGraphics graphics,int mouseX,int mouseY){String s=font().plainSubstrByWidth(Component.translatable(key).getString(),width);graphics.drawString(font(),s,relativeX+(width-font().width(s))/2,relativeY,MagicGuiTheme.textMuted(),false);}};}
    public static GuiElement rule(IGuiWrapper gui,int x,int y,int width,int height){return new GuiElement(gui,x,y,width,height){{active=false;}@Override public void drawBackground(GuiGraphics graphics,int mouseX,int mouseY,float partialTick){graphics.fill(relativeX,relativeY,relativeX+width,relativeY+height,MagicGuiTheme.readoutTrack());}};}
    /**
     * A GuiSlot sits one pixel up and to the left of its container slot, which is why 1 is added
     * before comparing. Slots are matched by identity, not equality, and a slot in both lists
     * counts as an output. The tooltip shows only while the slot is empty. The break ends the
     * search at the first container slot that matches.
     */
    public static void slotHints(MekanismTileContainer<?> menu,Iterable<? extends GuiEventListener> children){        if(!(menu.getTileEntity() instanceof IMekanismMagicAutomation machine))return;        List<IInventorySlot> inputs=machine.mekanismMagicPatternInputs();List<IInventorySlot> outputs=machine.mekanismMagicPatternOutputs();for(GuiEventListener child:children){if(!(child instanceof GuiSlot visual)||!visual.visible)continue;for(InventoryContainerSlot slot:menu.getInventoryContainerSlots()){if(visual.getRelativeX()+1!=slot.x||visual.getRelativeY()+1!=slot.y)continue;IInventorySlot inventory=slot.getInventorySlot();boolean input=inputs.stream().anyMatch(candidate->candidate==inventory);boolean output=outputs.stream().anyMatch(candidate->candidate==inventory);if(!input&&!output)continue;String role=output?"gui.mekanism_magic.panel.output":"gui.mekanism_magic.panel.inputs";visual.hover(ignored->inventory.isEmpty()?List.of(Component.translatable(role)):List.of());visual.active=false;break;}}}
}
