// Stand-in for Mekanism's SelectedWindowData: only the members this mod calls. Which kind of window
// a GUI window is.
package mekanism.common.inventory.container;

public class SelectedWindowData {
    public final WindowType type;

    public SelectedWindowData(WindowType type) {
        this.type = type;
    }

    public enum WindowType {
        UNSPECIFIED,
        SIDE_CONFIG,
        TRANSPORTER_CONFIG
    }
}
