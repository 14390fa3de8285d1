// Stand-in for Mekanism's IContentsListener: only the members this mod calls.
package mekanism.api;

@FunctionalInterface
public interface IContentsListener {
    void onContentsChanged();
}
