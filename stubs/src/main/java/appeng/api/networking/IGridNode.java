// Stand-in for AE2's IGridNode: only the members this mod calls.
package appeng.api.networking;

import java.util.List;
import java.util.UUID;

import org.jetbrains.annotations.Nullable;

public interface IGridNode {
    @Nullable
    IGrid getGrid();

    /** The nodes this one is directly connected to. */
    List<IGridNode> getConnections();

    boolean isActive();

    @Nullable
    UUID getOwningPlayerProfileId();

    @Nullable
    <T> T getService(Class<T> serviceClass);
}
