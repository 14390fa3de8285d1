// Stand-in for Mekanism's GuiSortingTab: only the members this mod calls.
package mekanism.client.gui.element.tab;

public class GuiSortingTab {
}
