// Stand-in for Mekanism's IProgressInfoHandler: only the members this mod calls.
package mekanism.client.gui.element.progress;

public interface IProgressInfoHandler {
}
