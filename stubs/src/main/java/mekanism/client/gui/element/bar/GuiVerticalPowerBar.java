// Stand-in for Mekanism's GuiVerticalPowerBar: only the members this mod calls.
package mekanism.client.gui.element.bar;

public class GuiVerticalPowerBar {
}
