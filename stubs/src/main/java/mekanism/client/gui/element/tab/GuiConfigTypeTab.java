// Stand-in for Mekanism's GuiConfigTypeTab: only the members this mod calls.
package mekanism.client.gui.element.tab;

public class GuiConfigTypeTab {
}
