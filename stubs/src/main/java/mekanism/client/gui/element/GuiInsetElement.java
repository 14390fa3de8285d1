// Stand-in for Mekanism's GuiInsetElement: only the members this mod calls.
package mekanism.client.gui.element;

public class GuiInsetElement<T> {
}
