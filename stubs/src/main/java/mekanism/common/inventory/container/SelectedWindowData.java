// Stand-in for Mekanism's SelectedWindowData: only the members this mod calls.
package mekanism.common.inventory.container;

public class SelectedWindowData {
    public static class WindowType {
    }
}
