// Stand-in for AE2's IGridNodeListener: only the members this mod calls.
package appeng.api.networking;

public interface IGridNodeListener<T> {
    void onSaveChanges(T owner, IGridNode node);

    default void onStateChanged(T owner, IGridNode node, State state) {
    }

    default void onGridChanged(T owner, IGridNode node) {
    }

    enum State {
        POWER
    }
}
