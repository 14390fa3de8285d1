// Stand-in for Mekanism's GuiSideConfiguration: only the members this mod calls.
package mekanism.client.gui.element.window;

public class GuiSideConfiguration<T> {
}
