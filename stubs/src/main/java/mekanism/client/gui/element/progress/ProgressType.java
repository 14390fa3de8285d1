// Stand-in for Mekanism's ProgressType: only the members this mod calls.
package mekanism.client.gui.element.progress;

public class ProgressType {
}
