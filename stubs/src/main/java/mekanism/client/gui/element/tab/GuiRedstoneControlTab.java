// Stand-in for Mekanism's GuiRedstoneControlTab: only the members this mod calls.
package mekanism.client.gui.element.tab;

public class GuiRedstoneControlTab {
}
