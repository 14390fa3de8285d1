// Stand-in for Mekanism's GuiWarningTab: only the members this mod calls.
package mekanism.client.gui.element.tab;

public class GuiWarningTab {
}
