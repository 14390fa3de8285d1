// Stand-in for Mekanism's IProgressInfoHandler: only the members this mod calls.
package mekanism.client.gui.element.progress;

@FunctionalInterface
public interface IProgressInfoHandler {
    double getProgress();
}
