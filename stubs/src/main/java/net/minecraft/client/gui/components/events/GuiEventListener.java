// Stand-in for Minecraft's GuiEventListener: only the members this mod calls.
package net.minecraft.client.gui.components.events;

public class GuiEventListener {
}
