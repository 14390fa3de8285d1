// Stand-in for Mekanism's GuiSlot: only the members this mod calls.
package mekanism.client.gui.element.slot;

public class GuiSlot {
}
