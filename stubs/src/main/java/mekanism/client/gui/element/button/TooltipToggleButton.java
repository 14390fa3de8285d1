// Stand-in for Mekanism's TooltipToggleButton: only the members this mod calls.
package mekanism.client.gui.element.button;

public class TooltipToggleButton {
}
