// Stand-in for Mekanism's SideDataButton: only the members this mod calls.
package mekanism.client.gui.element.button;

public class SideDataButton {
}
