// Stand-in for Mekanism's GuiInnerScreen: only the members this mod calls.
package mekanism.client.gui.element;

public class GuiInnerScreen {
}
