// Stand-in for AE2's IManagedGridNode: only the members this mod calls.
package appeng.api.networking;

import appeng.api.stacks.AEItemKey;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/** A grid node owned by a block entity: configured first, created once it is in a level. */
public interface IManagedGridNode {
    IManagedGridNode setInWorldNode(boolean inWorld);

    IManagedGridNode setTagName(String tagName);

    IManagedGridNode setFlags(GridFlags... flags);

    IManagedGridNode setExposedOnSides(Set<Direction> sides);

    IManagedGridNode setIdlePowerUsage(double usage);

    IManagedGridNode setVisualRepresentation(@Nullable AEItemKey visual);

    <T> IManagedGridNode addService(Class<T> serviceClass, T service);

    void setOwningPlayerId(int playerId);

    void create(Level level, @Nullable BlockPos pos);

    void destroy();

    boolean isReady();

    boolean isActive();

    @Nullable
    IGridNode getNode();

    void saveToNBT(CompoundTag tag);

    void loadFromNBT(CompoundTag tag);
}
