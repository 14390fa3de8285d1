// Stand-in for Mekanism's GuiInsetToggleElement: only the members this mod calls.
package mekanism.client.gui.element.tab;

public class GuiInsetToggleElement<T> {
}
