// Stand-in for Mekanism's GuiBar: only the members this mod calls.
package mekanism.client.gui.element.bar;

public class GuiBar<T> {
    public interface IBarInfoHandler {
    }
}
