// Stand-in for Mekanism's IGuiWrapper: only the members this mod calls.
package mekanism.client.gui;

public interface IGuiWrapper {
}
