// Stand-in for Mekanism's GuiProgress: only the members this mod calls.
package mekanism.client.gui.element.progress;

public class GuiProgress {
}
