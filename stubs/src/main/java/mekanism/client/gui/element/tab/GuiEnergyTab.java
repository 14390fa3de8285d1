// Stand-in for Mekanism's GuiEnergyTab: only the members this mod calls.
package mekanism.client.gui.element.tab;

public class GuiEnergyTab {
}
