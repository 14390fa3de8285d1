// Stand-in for Mekanism's GuiWindow: only the members this mod calls.
package mekanism.client.gui.element.window;

public class GuiWindow {
}
