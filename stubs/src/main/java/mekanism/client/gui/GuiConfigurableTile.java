// Stand-in for Mekanism's GuiConfigurableTile: only the members this mod calls.
package mekanism.client.gui;

public class GuiConfigurableTile<T0, T1> {
}
