/*
 * Keeps the per-pipe state of a magic source pipe and links it to the network logic. It finds
 * connected neighbour pipes, reports reachable sides, and routes Source calls to the network
 * buffer or, without a network, to its own localSource. Each server tick it updates the redstone
 * state, joins a network if it has none, ticks that network and then its resource extension. Side
 * modes and Source are packed into the save, and the side mask and Source go into the client tag.
 */
package com.example.mekanismmagic.integration.arsnouveau;

import com.example.mekanismmagic.integration.common.network.MagicPipeResourceHooks;
import com.example.mekanismmagic.integration.common.network.MagicSourceExternalEndpointHooks;

import java.util.Arrays;

import mekanism.common.lib.transmitter.ConnectionType;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.jetbrains.annotations.Nullable;

/**
 * The transmitter of one magic source pipe: its tier, side modes, redstone state, network
 * membership, the Source it carries outside a network, and the resource extension built from
 * {@link MagicPipeResourceHooks#createPipe}, whose callbacks it drives.
 */
public final class MagicSourceTransmitter {
    private static final String CONNECTIONS = "magic_pipe_connections";
    private static final String SOURCE = "magic_pipe_source";

    public final MagicSourcePipeTier sourceTier;
    private final MagicSourcePipeBlockEntity tile;
    /**
     * Indexed by Direction ordinal; every side starts as NORMAL.
     */
    private final ConnectionType[] connections = new ConnectionType[6];
    private final MagicPipeResourceHooks.PipeExtension extension;
    /**
     * Set only by the network's add, adopt and leave, so the pipe side and the network side of
     * membership stay in step.
     */
    @Nullable MagicSourceNetwork network;
    /** Source held by the pipe itself: loaded from its save or taken as its share on a split. */
    int localSource;
    private boolean redstonePowered;

    MagicSourceTransmitter(MagicSourcePipeBlockEntity tile, MagicSourcePipeTier tier) {
        this.tile = tile;
        this.sourceTier = tier;
        Arrays.fill(connections, ConnectionType.NORMAL);
        // Created last: the extensions read the tier through this pipe.
        this.extension = MagicPipeResourceHooks.createPipe(this);
    }

    public @Nullable Level getLevel() {
        return tile.getLevel();
    }

    public BlockPos getBlockPos() {
        return tile.getBlockPos();
    }

    public boolean isValid() {
        return !tile.isRemoved() && tile.getLevel() != null;
    }

    /** Magic source pipes have no in-place tier upgrade, so a pipe is never mid-upgrade. */
    public boolean isUpgrading() {
        return false;
    }

    public boolean isRedstoneActivated() {
        return redstonePowered;
    }

    public ConnectionType getConnectionTypeRaw(Direction side) {
        return connections[side.ordinal()];
    }

    /**
     * Sets a side's mode. Turning a side on or off changes which pipes connect, so the network is
     * formed again on both sides of it.
     */
    public void setConnectionTypeRaw(Direction side, ConnectionType type) {
        ConnectionType old = connections[side.ordinal()];
        if (old == type) return;
        connections[side.ordinal()] = type;
        extension.sideChanged(side);
        // Only a change to or from NONE alters connectivity; a change between other modes only
        // notifies the extension.
        if ((old == ConnectionType.NONE) != (type == ConnectionType.NONE) && isValid()) {
            // Leaving dissolves the whole network and rejoins its other members, then this pipe
            // joins afresh with the new side settings.
            MagicSourceNetwork.leave(this);
            MagicSourceNetwork.join(this);
        }
        tile.markForSave();
        tile.sendUpdatePacket();
    }

    public boolean hasTransmitterNetwork() {
        return network != null;
    }

    public @Nullable MagicSourceNetwork getTransmitterNetwork() {
        return network;
    }

    public MagicSourcePipeBlockEntity getTransmitterTile() {
        return tile;
    }

    public void onContentsChanged() {
        tile.markForSave();
    }

    public MagicPipeResourceHooks.PipeExtension extension() {
        return extension;
    }

    @Nullable BlockEntity neighbour(Direction side) {
        Level level = getLevel();
        return level == null ? null : level.getBlockEntity(getBlockPos().relative(side));
    }

    /** The pipe beside this one on a side, when both facing sides are connected. */
    @Nullable MagicSourceTransmitter connectedPipe(Direction side) {
        if (getConnectionTypeRaw(side) == ConnectionType.NONE
                || !(neighbour(side) instanceof MagicSourcePipeBlockEntity other)) return null;
        MagicSourceTransmitter pipe = other.getTransmitter();
        // Both facing sides must be on: a side set to NONE cuts the link from either end.
        return pipe.isValid() && pipe.getConnectionTypeRaw(side.getOpposite()) != ConnectionType.NONE ? pipe : null;
    }

    /**
     * Sides that reach something: a connected pipe, a neighbour a resource extension serves, or a
     * position the external endpoint hooks accept.
     */
    public int connectionMask() {
        Level level = getLevel();
        int mask = 0;
        if (level == null) return mask;
        for (Direction side : Direction.values()) {
            if (getConnectionTypeRaw(side) == ConnectionType.NONE) continue;
            BlockPos target = getBlockPos().relative(side);
            if (connectedPipe(side) != null
                    || extension.isEndpoint(level, target, side.getOpposite())
                    || MagicSourceExternalEndpointHooks.isExternalEndpoint(level, target, side.getOpposite())) {
                // Bit n is Direction ordinal n, so a mask of 3 means the first two directions
                // reach something.
                mask |= 1 << side.ordinal();
            }
        }
        return mask;
    }

    void tickServer() {
        Level level = getLevel();
        if (level == null) return;
        boolean powered = level.hasNeighborSignal(getBlockPos());
        if (powered != redstonePowered) {
            redstonePowered = powered;
            extension.redstoneChanged(powered);
        }
        // Joining happens here, on the pipe's first tick and again whenever the pipe has lost its
        // network.
        if (network == null) MagicSourceNetwork.join(this);
        // network.tick ignores repeat calls within the same game time, so every member may call
        // it.
        if (network != null) network.tick(level);
        extension.tickServer();
    }

    /** Source the pipe shows: its network's buffer, or its own while it has none. */
    int source() {
        // Clamped to int because the network buffer is a long.
        return network == null ? localSource : (int) Math.min(Integer.MAX_VALUE, network.sourceStored());
    }

    int maxSource() {
        return network == null ? sourceTier.capacity() : (int) Math.min(Integer.MAX_VALUE, network.sourceCapacity());
    }

    int insertSource(int amount) {
        if (amount <= 0) return 0;
        if (network != null) return network.insertSource(amount, false);
        // localSource can already exceed the tier capacity, since a split's last pipe takes the
        // remainder, so a negative room is clamped to zero. Example: a BASIC pipe holding 950 and
        // offered 200 accepts 50.
        int accepted = Math.min(amount, sourceTier.capacity() - localSource);
        localSource += Math.max(0, accepted);
        onContentsChanged();
        return Math.max(0, accepted);
    }

    int extractSource(int amount) {
        if (amount <= 0) return 0;
        if (network != null) return network.extractSource(amount, false);
        int taken = Math.min(amount, localSource);
        localSource -= taken;
        onContentsChanged();
        return taken;
    }

    void read(HolderLookup.Provider provider, CompoundTag tag) {
        int modes = tag.getInt(CONNECTIONS);
        for (int side = 0; side < connections.length; side++) {
            // Each side reads two bits; a missing tag gives 0, which selects the first
            // ConnectionType for every side.
            connections[side] = ConnectionType.values()[(modes >>> (2 * side)) & 3];
        }
        // Loaded Source waits in localSource until the pipe joins a network and add absorbs it.
        localSource = Math.max(0, tag.getInt(SOURCE));
        extension.read(provider, tag);
    }

    /** Saves the Source the pipe holds plus its share of the network's buffer. */
    void write(HolderLookup.Provider provider, CompoundTag tag) {
        int modes = 0;
        // Two bits per side at shift 2 × side; for example mode ordinal 2 on side 1 becomes 2 << 2
        // = 8.
        for (int side = 0; side < connections.length; side++) modes |= connections[side].ordinal() << (2 * side);
        tag.putInt(CONNECTIONS, modes);
        // Adding the share means a network saved pipe by pipe stores its whole buffer, ready to be
        // absorbed again when the pipes reload.
        long saved = (long) localSource + (network == null ? 0 : network.sourceShare(this));
        tag.putInt(SOURCE, (int) Math.min(Integer.MAX_VALUE, saved));
        extension.write(provider, tag);
    }

    void writeUpdateTag(CompoundTag tag) {
        // The client gets the reachability mask and the Source shown, which is network-wide when
        // the pipe is in a network.
        tag.putInt("magic_pipe_links", connectionMask());
        tag.putInt(SOURCE, source());
        extension.writeUpdateTag(tag);
    }

    void readUpdateTag(CompoundTag tag) {
        extension.readUpdateTag(tag);
    }

    /** What the pipe renders: the fill and colour of the fullest resource. */
    public float renderScale() {
        return extension.renderScale();
    }

    public int renderColor() {
        return extension.renderColor();
    }
}
