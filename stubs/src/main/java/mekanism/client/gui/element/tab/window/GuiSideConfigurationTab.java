// Stand-in for Mekanism's GuiSideConfigurationTab: only the members this mod calls.
package mekanism.client.gui.element.tab.window;

public class GuiSideConfigurationTab {
}
