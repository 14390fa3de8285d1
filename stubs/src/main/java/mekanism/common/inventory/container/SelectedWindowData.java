// Stand-in for Mekanism's SelectedWindowData: only the members this mod calls. Which kind of window
// a GUI window is.
package mekanism.common.inventory.container;

public class SelectedWindowData {
    /**
     * The type is dropped here, while Mekanism's class keeps it.
     */
    public SelectedWindowData(WindowType type) {
    }

    public enum WindowType {
        UNSPECIFIED,
        SIDE_CONFIG
    }
}
