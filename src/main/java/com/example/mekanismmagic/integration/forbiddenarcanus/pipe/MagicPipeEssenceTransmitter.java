/*
 * Tracks per-channel essence for one physical pipe in two parts: a local buffer that overflow
 * fills and consumeLocal drains, and a share of the network's pooled contents that is kept for
 * saving. When the pipe is written while it still owns its share of the attached network, the
 * network refreshes the shares first and each channel is stored as local plus share. takeShare
 * pulls that share back out of the network into local, at most once per network; claimedFrom
 * records that claim until tickServer sees the pipe settled again. Per-side capability caches find
 * neighbouring essence hosts, and update tags carry a fill scale and colour to the client.
 */
package com.example.mekanismmagic.integration.forbiddenarcanus.pipe;

import com.example.mekanismmagic.integration.arsnouveau.MagicSourceNetwork;
import com.example.mekanismmagic.integration.arsnouveau.MagicSourcePipeTier;
import com.example.mekanismmagic.integration.arsnouveau.MagicSourceTransmitter;
import com.example.mekanismmagic.integration.common.network.MagicPipeResourceHooks;
import com.example.mekanismmagic.integration.common.resource.EssenceResourceCapabilities;
import com.example.mekanismmagic.integration.common.resource.EssenceResourceHost;
import com.example.mekanismmagic.integration.common.resource.EssenceResources;

import java.util.EnumMap;

import mekanism.common.lib.transmitter.ConnectionType;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.capabilities.BlockCapabilityCache;

/**
 * Physical-pipe essence state. Holds the pipe's local essence plus its share of
 * the network contents, which is written with the pipe and taken back when the
 * pipe joins a network. The network's channel cursor is saved alongside so split
 * insertion order does not jump after reload. Render scale and colour are synced
 * to the client.
 */
public final class MagicPipeEssenceTransmitter implements MagicPipeResourceHooks.PipeExtension {
    /**
     * SHARES holds a compound keyed by each channel's resource id and CURSOR holds the channel
     * cursor. SCALE and COLOR appear only in client update tags.
     */
    private static final String SHARES = "magic_pipe_essence_shares";
    private static final String CURSOR = "magic_pipe_essence_cursor";
    private static final String SCALE = "magic_pipe_essence_scale";
    private static final String COLOR = "magic_pipe_essence_color";

    private final MagicSourceTransmitter pipe;
    /**
     * Essence held by this pipe alone, indexed by channel from 0 to CHANNELS - 1; consumeLocal
     * keeps every entry at zero or above.
     */
    private final long[] local = new long[EssenceResources.CHANNELS];
    /**
     * Portion of the network contents assigned to this pipe for saving. takeShare and read reset
     * it to zero.
     */
    private final long[] saveShare = new long[EssenceResources.CHANNELS];
    /**
     * One capability cache per side, created on first use by endpoint and reused afterwards.
     */
    private final EnumMap<Direction, BlockCapabilityCache<EssenceResourceHost, Direction>> endpoints =
            new EnumMap<>(Direction.class);
    private int saveCursor;
    private float clientScale;
    /**
     * Default client colour, the same value writeUpdateTag sends when the pipe has no network.
     */
    private int clientColor = 10461146;
    /**
     * Network whose saved share this pipe has already taken. While it equals the current network,
     * takeShare does nothing and ownsNetworkShare is false, so write stores only the local
     * amounts.
     */
    private MagicSourceNetwork claimedFrom;

    MagicPipeEssenceTransmitter(MagicSourceTransmitter pipe) {
        this.pipe = pipe;
    }

    /**
     * The instance methods read the pipe's current tier; the static overloads answer for any tier
     * without a pipe.
     */
    public int tierCapacity() { return pipe.sourceTier.capacity(); }

    public int transferRate() { return pipe.sourceTier.pullRate(); }

    public static int tierCapacity(MagicSourcePipeTier tier) { return tier.capacity(); }

    public static int transferRate(MagicSourcePipeTier tier) { return tier.pullRate(); }

    long local(int channel) { return local[channel]; }

    int cursor() { return saveCursor; }

    /**
     * Rejects a zero, negative or too large debit so local never goes negative: with 5 held, a
     * debit of 6 throws and nothing changes.
     */
    void consumeLocal(int channel, long amount) {
        if (amount <= 0L || amount > local[channel]) {
            throw new IllegalArgumentException("Invalid local essence debit");
        }
        local[channel] -= amount;
        pipe.onContentsChanged();
    }

    /**
     * Non-positive amounts are ignored. addExact throws ArithmeticException instead of wrapping
     * when a channel would pass Long.MAX_VALUE.
     */
    void acceptOverflow(int channel, long amount) {
        if (amount <= 0L) return;
        local[channel] = Math.addExact(local[channel], amount);
        pipe.onContentsChanged();
    }

    /**
     * Returns null off the server. The cache looks at the neighbouring block from its face that
     * points back at the pipe, stays valid while the pipe tile is not removed, and forces a tile
     * update when it is invalidated.
     */
    EssenceResourceHost endpoint(Direction side) {
        if (!(pipe.getLevel() instanceof ServerLevel level)) return null;
        var cache = endpoints.computeIfAbsent(side, direction ->
                BlockCapabilityCache.create(EssenceResourceCapabilities.ESSENCE, level,
                        pipe.getBlockPos().relative(direction), direction.getOpposite(),
                        () -> !pipe.getTransmitterTile().isRemoved(),
                        () -> pipe.getTransmitterTile().setForceUpdate()));
        return cache.getCapability();
    }

    /**
     * A side moves essence only while the pipe is valid, not switched off by redstone, and the
     * side's connection is not NONE.
     */
    boolean enabled(Direction side) {
        return pipe.isValid() && !pipe.isRedstoneActivated()
                && pipe.getConnectionTypeRaw(side) != ConnectionType.NONE;
    }

    ConnectionType mode(Direction side) { return pipe.getConnectionTypeRaw(side); }

    MagicSourceTransmitter pipe() { return pipe; }

    /**
     * True only when the pipe is attached to exactly this network and has not already taken its
     * share from it.
     */
    boolean ownsNetworkShare(MagicSourceNetwork network) {
        return pipe.hasTransmitterNetwork() && pipe.getTransmitterNetwork() == network
                && claimedFrom != network;
    }

    @Override
    public void tickServer() {
        // Clears the claim once the pipe is valid, attached and loaded at its position again.
        if (claimedFrom != null && !pipe.isUpgrading() && pipe.isValid() && pipe.hasTransmitterNetwork()
                && pipe.getLevel() instanceof ServerLevel level
                && level.getBlockEntity(pipe.getBlockPos()) == pipe.getTransmitterTile()) {
            // From here on write counts the network share again, and takeShare may claim from this
            // same network once more.
            claimedFrom = null;
        }
    }

    @Override
    public boolean isEndpoint(Level level, BlockPos pos, Direction side) {
        // side is seen from the neighbour, so ownSide points from the pipe to pos. With side
        // NORTH, pos must be the block south of the pipe, and the host is asked about its north
        // face, the one facing the pipe.
        Direction ownSide = side.getOpposite();
        if (!pos.equals(pipe.getBlockPos().relative(ownSide))) return false;
        var host = endpoint(ownSide);
        if (host == null) return false;
        // Any single channel the host can take in or give out through that face is enough to count
        // as an endpoint.
        for (int channel = 0; channel < EssenceResources.CHANNELS; channel++) {
            if (host.canInputEssence(channel, ownSide.getOpposite())
                    || host.canOutputEssence(channel, ownSide.getOpposite())) return true;
        }
        return false;
    }

    @Override
    public void sideChanged(Direction side) {
        // Side and redstone changes only flag the tile for a forced update.
        pipe.getTransmitterTile().setForceUpdate();
    }

    @Override
    public void redstoneChanged(boolean powered) {
        pipe.getTransmitterTile().setForceUpdate();
    }

    @Override
    public boolean isEmpty() {
        // A pipe with no local essence is still not empty while its network holds essence.
        for (long amount : local) {
            if (amount > 0) return false;
        }
        MagicPipeEssenceChannel network = channel();
        return network == null || network.isEmpty();
    }

    private MagicPipeEssenceChannel channel() {
        return pipe.hasTransmitterNetwork()
                ? MagicPipeResourceHooks.networkExtension(pipe.getTransmitterNetwork(), MagicPipeEssenceChannel.class)
                : null;
    }

    /**
     * The tile is marked for save only when the amount or the cursor actually changes.
     */
    void setSaveShare(int channel, long amount, int cursor) {
        if (saveShare[channel] != amount || saveCursor != cursor) {
            saveShare[channel] = amount;
            saveCursor = cursor;
            pipe.getTransmitterTile().markForSave();
        }
    }

    @Override
    public void takeShare() {
        MagicPipeEssenceChannel network = channel();
        // The saved share is taken at most once from the same network.
        if (network == null || claimedFrom == pipe.getTransmitterNetwork()) return;
        // The shares are refreshed before saveShare is read, so the amounts match the network's
        // current contents.
        network.updateSaveShares();
        // The claim is recorded before extraction, so the share counts as taken even if the
        // network gives back less.
        claimedFrom = pipe.getTransmitterNetwork();
        for (int channel = 0; channel < EssenceResources.CHANNELS; channel++) {
            // Only the amount actually extracted enters local: a share of 40 from a network
            // holding 25 adds 25, and the share is reset to 0 either way.
            long taken = network.extract(channel, saveShare[channel]);
            if (taken > 0L) acceptOverflow(channel, taken);
            saveShare[channel] = 0L;
        }
        saveCursor = network.currentChannel();
    }

    @Override
    public void read(HolderLookup.Provider provider, CompoundTag tag) {
        // Stored amounts already include any network share, so they all load as local and the
        // share and claim start empty.
        claimedFrom = null;
        CompoundTag data = tag.getCompound(SHARES);
        for (int channel = 0; channel < EssenceResources.CHANNELS; channel++) {
            String id = EssenceResources.IDS.get(channel).toString();
            // A missing key reads as 0 and negative values are raised to 0.
            local[channel] = Math.max(0L, data.getLong(id));
            saveShare[channel] = 0L;
        }
        // floorMod keeps the cursor within the channel range; with four channels a stored -1
        // becomes 3.
        saveCursor = Math.floorMod(tag.getInt(CURSOR), EssenceResources.CHANNELS);
    }

    @Override
    public void write(HolderLookup.Provider provider, CompoundTag tag) {
        MagicPipeEssenceChannel network = channel();
        // The share is added only while this pipe still owns it. Once it has been claimed, the
        // essence already sits in local and would otherwise be saved twice.
        boolean attached = network != null && ownsNetworkShare(pipe.getTransmitterNetwork());
        if (attached) network.updateSaveShares();
        CompoundTag shares = new CompoundTag();
        for (int channel = 0; channel < EssenceResources.CHANNELS; channel++) {
            // Local 10 plus a share of 30 is written as 40. Zero totals are left out, and read
            // treats them as 0.
            long amount = Math.addExact(local[channel], attached ? saveShare[channel] : 0L);
            if (amount > 0L) shares.putLong(EssenceResources.IDS.get(channel).toString(), amount);
        }
        tag.put(SHARES, shares);
        // A live network's cursor takes precedence over the saved one, so split order resumes
        // where the network was.
        tag.putInt(CURSOR, network == null ? saveCursor : network.currentChannel());
    }

    @Override
    public CompoundTag writeUpgradeData() {
        CompoundTag tag = new CompoundTag();
        CompoundTag shares = new CompoundTag();
        for (int channel = 0; channel < EssenceResources.CHANNELS; channel++) {
            if (local[channel] > 0L) {
                shares.putLong(EssenceResources.IDS.get(channel).toString(), local[channel]);
            }
        }
        tag.put(SHARES, shares);
        tag.putInt(CURSOR, saveCursor);
        return tag;
    }

    @Override
    public void parseUpgradeData(CompoundTag tag) { read(null, tag); }

    @Override
    public void writeUpdateTag(CompoundTag tag) {
        MagicPipeEssenceChannel network = channel();
        // An attached pipe shows the network's render values rather than its own.
        if (network != null) {
            tag.putFloat(SCALE, network.renderScale());
            tag.putInt(COLOR, network.renderColor());
            return;
        }
        long total = 0L;
        // The sum saturates at Long.MAX_VALUE instead of overflowing.
        for (long amount : local) total = total > Long.MAX_VALUE - amount
                ? Long.MAX_VALUE : total + amount;
        // The fill scale is measured against four times the tier capacity, at least 1 so it never
        // divides by zero: 500 held with capacity 250 gives 500 / 1000 = 0.5.
        long capacity = Math.max(1L, 4L * tierCapacity());
        tag.putFloat(SCALE, Math.min(1f, (float) total / capacity));
        tag.putInt(COLOR, 10461146);
    }

    @Override
    public void readUpdateTag(CompoundTag tag) {
        // Only fields present in the tag are overwritten. A NaN or infinite scale becomes 0, and
        // other values are clamped to the range 0 to 1.
        if (tag.contains(SCALE, Tag.TAG_ANY_NUMERIC)) {
            float scale = tag.getFloat(SCALE);
            clientScale = Float.isFinite(scale) ? Math.clamp(scale, 0f, 1f) : 0f;
        }
        if (tag.contains(COLOR, Tag.TAG_ANY_NUMERIC)) clientColor = tag.getInt(COLOR);
    }

    @Override
    public float renderScale() { return clientScale; }

    @Override
    public int renderColor() { return clientColor; }
}
