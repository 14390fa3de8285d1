// Stand-in for AE2's grid node: one node on a grid, with its direct connections and services. It
// is active while its grid has power.
package appeng.me;

import appeng.api.features.IPlayerRegistry;
import appeng.api.networking.IGrid;
import appeng.api.networking.IGridNode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class GridNode implements IGridNode {
    private final Map<Class<?>, Object> services;
    private final List<IGridNode> connections = new ArrayList<>();
    Grid grid = new Grid();
    int owningPlayerId = -1;

    public GridNode(Map<Class<?>, Object> services) {
        this.services = services;
        grid.nodes.add(this);
    }

    public void connect(GridNode other) {
        if (other == this || connections.contains(other) || grid == null || other.grid == null) {
            return;
        }
        connections.add(other);
        other.connections.add(this);
        if (other.grid != grid) {
            grid.absorb(other.grid);
        }
    }

    void destroy() {
        for (IGridNode connected : connections) {
            ((GridNode) connected).connections.remove(this);
        }
        connections.clear();
        if (grid != null) {
            grid.nodes.remove(this);
            grid = null;
        }
    }

    @Override
    public IGrid getGrid() {
        return grid;
    }

    @Override
    public List<IGridNode> getConnections() {
        return List.copyOf(connections);
    }

    @Override
    public boolean isActive() {
        // Only stored power counts here; AE2's node also stays inactive until its grid has booted
        // and while it lacks a channel it needs.
        return grid != null && grid.getStoredPower() > 0;
    }

    @Override
    public UUID getOwningPlayerProfileId() {
        return IPlayerRegistry.getMapping(null).getProfileId(owningPlayerId);
    }

    @Override
    public <T> T getService(Class<T> serviceClass) {
        return serviceClass.cast(services.get(serviceClass));
    }
}
