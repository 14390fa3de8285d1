// Stand-in for AE2's managed grid node: holds a node's services until create() puts the node on
// a (new) grid, and saves the owning player under its tag name. Flags, sides, idle power and the
// visual have no effect in the stand-in.
package appeng.me;

import appeng.api.networking.GridFlags;
import appeng.api.networking.IGridNode;
import appeng.api.networking.IGridNodeListener;
import appeng.api.networking.IManagedGridNode;
import appeng.api.stacks.AEItemKey;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;

public final class ManagedGridNode<T> implements IManagedGridNode {
    private final T owner;
    private final IGridNodeListener<? super T> listener;
    private final Map<Class<?>, Object> services = new LinkedHashMap<>();
    private String tagName = "gn";
    private int owningPlayerId = -1;
    private GridNode node;

    public ManagedGridNode(T owner, IGridNodeListener<? super T> listener) {
        this.owner = owner;
        this.listener = listener;
    }

    /**
     * The in-world setting is ignored, and this node never joins its neighbours by itself. In AE2,
     * an in-world node links on its own to the nodes of adjacent blocks on its exposed sides.
     * Here, nodes join only through an explicit GridNode.connect call.
     */
    @Override
    public IManagedGridNode setInWorldNode(boolean inWorld) {
        return this;
    }

    @Override
    public IManagedGridNode setTagName(String tagName) {
        this.tagName = tagName;
        return this;
    }

    @Override
    public IManagedGridNode setFlags(GridFlags... flags) {
        return this;
    }

    @Override
    public IManagedGridNode setExposedOnSides(Set<Direction> sides) {
        return this;
    }

    @Override
    public IManagedGridNode setIdlePowerUsage(double usage) {
        return this;
    }

    @Override
    public IManagedGridNode setVisualRepresentation(AEItemKey visual) {
        return this;
    }

    @Override
    public <S> IManagedGridNode addService(Class<S> serviceClass, S service) {
        if (node != null) {
            throw new IllegalStateException("Services must be added before the node is created");
        }
        services.put(serviceClass, service);
        return this;
    }

    @Override
    public void setOwningPlayerId(int playerId) {
        owningPlayerId = playerId;
        if (node != null) {
            node.owningPlayerId = playerId;
            listener.onSaveChanges(owner, node);
        }
    }

    @Override
    public void create(Level level, BlockPos pos) {
        if (node == null) {
            node = new GridNode(services);
            node.owningPlayerId = owningPlayerId;
            listener.onGridChanged(owner, node);
        }
    }

    @Override
    public void destroy() {
        if (node != null) {
            node.destroy();
            node = null;
        }
    }

    @Override
    public boolean isReady() {
        return node != null;
    }

    @Override
    public boolean isActive() {
        return node != null && node.isActive();
    }

    @Override
    public IGridNode getNode() {
        return node;
    }

    @Override
    public void saveToNBT(CompoundTag tag) {
        if (tagName != null) {
            CompoundTag data = new CompoundTag();
            data.putInt("p", owningPlayerId);
            tag.put(tagName, data);
        }
    }

    @Override
    public void loadFromNBT(CompoundTag tag) {
        if (tagName != null && tag.contains(tagName)) {
            setOwningPlayerId(tag.getCompound(tagName).getInt("p"));
        }
    }
}
