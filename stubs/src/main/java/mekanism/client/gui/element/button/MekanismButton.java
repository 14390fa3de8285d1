// Stand-in for Mekanism's MekanismButton: only the members this mod calls.
package mekanism.client.gui.element.button;

public class MekanismButton {
}
