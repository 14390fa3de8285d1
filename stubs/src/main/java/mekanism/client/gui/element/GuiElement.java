// Stand-in for Mekanism's GuiElement: only the members this mod calls.
package mekanism.client.gui.element;

public class GuiElement {
}
