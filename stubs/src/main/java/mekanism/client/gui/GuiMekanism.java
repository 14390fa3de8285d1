// Stand-in for Mekanism's GuiMekanism: only the members this mod calls.
package mekanism.client.gui;

public class GuiMekanism<T> {
}
