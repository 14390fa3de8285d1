/*
 * Keeps a shared essence buffer per channel for a pipe network and moves essence between hosts
 * attached to its pipes, one channel at a time. Capacity is the saturated sum of tier capacities
 * of the pipes that own a share of this network; their local leftovers are folded in by
 * absorbBuffer and split back out by updateSaveShares. Each server tick pushes to sinks, pulls
 * from sources while there is room, pushes again, and then may move on to the next channel.
 * isCompatibleWith must pass before adoptFrom merges another network's buffer, and every change
 * marks the network dirty.
 */
package com.example.mekanismmagic.integration.forbiddenarcanus.pipe;

import com.example.mekanismmagic.integration.arsnouveau.MagicSourceNetwork;
import com.example.mekanismmagic.integration.arsnouveau.MagicSourceTransmitter;
import com.example.mekanismmagic.integration.common.network.MagicPipeResourceHooks;
import com.example.mekanismmagic.integration.common.resource.EssenceResourceHost;
import com.example.mekanismmagic.integration.common.resource.EssenceResources;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import mekanism.api.Action;
import mekanism.common.lib.transmitter.ConnectionType;

import net.minecraft.core.Direction;

public final class MagicPipeEssenceChannel implements MagicPipeResourceHooks.NetworkExtension {
    /**
     * Indexed by channel number; renderColor picks one of these for clients.
     */
    private static final int[] COLORS = { 0xE8B65C, 0xB794EC, 0xB7465D, 0x7DDA87 };
    private final MagicSourceNetwork network;
    /**
     * One amount per channel; all channels are measured against the single shared capacity value.
     */
    private final long[] stored = new long[EssenceResources.CHANNELS];
    private long capacity;
    private int currentChannel;
    /**
     * Advances on each rotate call with two or more endpoints, so transfers start at a different
     * endpoint each time.
     */
    private int endpointCursor;
    /**
     * Long.MIN_VALUE marks "never synced", so the first sync call always proceeds.
     */
    private long lastSyncTick = Long.MIN_VALUE;
    /**
     * A scale of -1 can never be produced by sync, so the first comparison always differs.
     */
    private int lastSyncedScale = -1, lastSyncedColor;

    MagicPipeEssenceChannel(MagicSourceNetwork network) { this.network = network; }
    /**
     * Invalid channel numbers read as empty with zero capacity instead of throwing.
     */
    public long stored(int channel) { return EssenceResources.validChannel(channel) ? stored[channel] : 0; }
    public long capacity(int channel) { return EssenceResources.validChannel(channel) ? capacity : 0; }
    public int currentChannel() { return currentChannel; }
    public boolean isEmpty() { for (long v : stored) if (v > 0) return false; return true; }
    /**
     * Scale follows the fullest channel, not the current one: capacity 400 with channels holding
     * 100 and 300 gives 0.75. Zero or negative capacity yields 0, avoiding a division by zero.
     */
    float renderScale() { if (capacity <= 0) return 0; long fullest = 0; for (long v : stored) fullest = Math.max(fullest, v); return Math.clamp((float) ((double) fullest / capacity), 0, 1); }

    int renderColor() {
        // Prefers the current channel's color when it holds essence, then the lowest-numbered
        // non-empty channel, and falls back to the current channel's color when all are empty.
        if (stored[currentChannel] > 0) return COLORS[currentChannel];
        for (int i = 0; i < stored.length; i++) if (stored[i] > 0) return COLORS[i];
        return COLORS[currentChannel];
    }

    /**
     * saturatedAdd keeps a very large sum at Long.MAX_VALUE instead of wrapping negative.
     */
    @Override public void updateCapacity() {
        long next = 0;
        for (MagicSourceTransmitter pipe : network.getTransmitters())
            if (extension(pipe).ownsNetworkShare(network)) next = saturatedAdd(next, extension(pipe).tierCapacity());
        capacity = next;
    }

    /**
     * Overflow after a capacity drop goes to the first share-owning pipe via acceptOverflow; when
     * no such pipe exists, the excess stays in the buffer.
     */
    @Override public void clampBuffer() {
        updateCapacity();
        for (int i = 0; i < stored.length; i++) {
            if (stored[i] <= capacity) continue;
            // Example: capacity 300 and stored 450 gives an excess of 150, leaving exactly 300.
            long excess = stored[i] - capacity;
            Iterator<MagicSourceTransmitter> donor = network.getTransmitters().stream().filter(pipe -> extension(pipe).ownsNetworkShare(network)).iterator();
            if (donor.hasNext()) { extension(donor.next()).acceptOverflow(i, excess); stored[i] -= excess; changed(); }
        }
    }

    /**
     * tickServer calls this for every pipe each tick; each pipe's local amounts drain into the
     * shared buffer only as far as room allows, and the rest stays in the pipe.
     */
    @Override public void absorbBuffer(MagicSourceTransmitter removed) {
        MagicPipeEssenceTransmitter pipe = extension(removed);
        if (!pipe.ownsNetworkShare(network) || !removed.isValid() || removed.isUpgrading()) return;
        boolean wasEmpty = isEmpty();
        updateCapacity();
        for (int i = 0; i < stored.length; i++) {
            // Example: capacity 500, stored 450, pipe holding 80 locally: 50 moves and 30 remains.
            // Math.max turns negative room into 0 when stored already exceeds capacity.
            long moved = Math.min(pipe.local(i), Math.max(0, capacity - stored[i]));
            if (moved <= 0) continue;
            stored[i] += moved; pipe.consumeLocal(i, moved); changed();
        }
        // A buffer that was empty and just received essence resumes on the channel the pipe last
        // saved.
        if (wasEmpty && !isEmpty()) currentChannel = pipe.cursor();
    }

    /**
     * Example: capacities 100 and 100 with 150 and 60 stored on one channel gives 210 > 200, so
     * false; the first test catches sums that would overflow a long.
     */
    @Override public boolean isCompatibleWith(MagicSourceNetwork other) {
        MagicPipeEssenceChannel rhs = MagicPipeResourceHooks.networkExtension(other, MagicPipeEssenceChannel.class);
        // A network without this extension can only merge into an empty buffer.
        if (rhs == null) return isEmpty();
        long mergedCapacity = saturatedAdd(capacity, rhs.capacity);
        for (int i = 0; i < stored.length; i++)
            if (stored[i] > Long.MAX_VALUE - rhs.stored[i] || stored[i] + rhs.stored[i] > mergedCapacity) return false;
        return true;
    }

    @Override public void adoptFrom(MagicSourceNetwork other) {
        MagicPipeEssenceChannel rhs = MagicPipeResourceHooks.networkExtension(other, MagicPipeEssenceChannel.class);
        if (rhs == null || !isCompatibleWith(other)) throw new IllegalArgumentException("Incompatible essence networks");
        boolean wasEmpty = isEmpty();
        updateCapacity();
        // The other buffer is zeroed after copying so the essence is not counted twice.
        for (int i = 0; i < stored.length; i++) { stored[i] += rhs.stored[i]; rhs.stored[i] = 0; }
        // Only an empty receiver takes over the other network's channel position.
        if (wasEmpty) currentChannel = rhs.currentChannel;
        changed(); rhs.changed();
    }

    /**
     * Splits each channel greedily: every pipe but the last gets up to its tier capacity and the
     * last takes whatever remains, which may exceed its own tier. Example with three 100-capacity
     * pipes and 250 stored: 100, 100, 50.
     */
    @Override public void updateSaveShares() {
        List<MagicSourceTransmitter> pipes = network.getTransmitters().stream().filter(pipe -> extension(pipe).ownsNetworkShare(network)).toList();
        if (pipes.isEmpty()) return;
        for (int channel = 0; channel < stored.length; channel++) {
            long remaining = stored[channel];
            for (int i = 0; i < pipes.size(); i++) {
                MagicPipeEssenceTransmitter pipe = extension(pipes.get(i));
                long save = i == pipes.size() - 1 ? remaining : Math.min(remaining, pipe.tierCapacity());
                pipe.setSaveShare(channel, save, currentChannel);
                remaining -= save;
            }
        }
    }

    /**
     * Returns the amount actually removed, less than asked when the channel holds less.
     */
    long extract(int channel, long amount) {
        if (!EssenceResources.validChannel(channel) || amount <= 0) return 0;
        long moved = Math.min(amount, stored[channel]);
        if (moved > 0) { stored[channel] -= moved; changed(); }
        return moved;
    }

    @Override public void tickServer() {
        List<MagicSourceTransmitter> contributors = network.getTransmitters().stream().filter(pipe -> pipe.isValid() && extension(pipe).ownsNetworkShare(network)).toList();
        if (contributors.isEmpty()) return;
        MagicSourceTransmitter first = contributors.getFirst();
        // Only the first valid share-owning pipe's level decides whether this is a server tick.
        if (first.getLevel() == null || first.getLevel().isClientSide()) return;
        updateCapacity();
        for (MagicSourceTransmitter pipe : network.getTransmitters()) absorbBuffer(pipe);
        List<Endpoint> endpoints = endpoints();
        // With an empty buffer and no source holding anything on any channel, only syncing runs.
        if (isEmpty() && !hasAvailableSource(endpoints)) { sync(first.getLevel().getGameTime()); return; }
        int channel = currentChannel;
        List<Endpoint> sinks = endpoints.stream().filter(endpoint -> endpoint.canInsert(channel)).toList();
        // With no sink for this channel the current channel is kept rather than advanced.
        if (sinks.isEmpty()) { sync(first.getLevel().getGameTime()); return; }
        if (sinks.stream().anyMatch(sink -> sink.free(channel) > 0)) {
            // Both push calls share this map, so each pipe's transferRate caps the two pushes
            // together per tick; pull keeps separate budgets.
            Map<MagicPipeEssenceTransmitter, Integer> budgets = new IdentityHashMap<>();
            push(channel, sinks, budgets);
            List<Endpoint> sources = endpoints.stream().filter(endpoint -> endpoint.canExtract(channel)).toList();
            // Pulling is also capped at the sinks' total free space, so the buffer only takes in
            // what sinks can accept.
            if (stored[channel] < capacity) pull(channel, sources, sinks);
            push(channel, sinks, budgets);
            // The channel advances only once every source is dry and this channel's buffer is
            // empty.
            if (sources.stream().noneMatch(source -> source.available(channel) > 0) && stored[channel] == 0) advance();
        } else {
            // Every sink is full for this channel, so try the next one.
            advance();
        }
        sync(first.getLevel().getGameTime());
    }

    /**
     * Checks all channels, not just the current one, so ticking continues and can advance toward a
     * channel that has a source.
     */
    private static boolean hasAvailableSource(List<Endpoint> endpoints) {
        for (int channel = 0; channel < EssenceResources.CHANNELS; channel++)
            for (Endpoint endpoint : endpoints)
                if (endpoint.canExtract(channel) && endpoint.available(channel) > 0) return true;
        return false;
    }

    private List<Endpoint> endpoints() {
        List<Endpoint> endpoints = new ArrayList<>();
        for (MagicSourceTransmitter transmitter : network.getTransmitters()) {
            MagicPipeEssenceTransmitter pipe = extension(transmitter);
            if (!pipe.ownsNetworkShare(network)) continue;
            for (Direction side : Direction.values()) {
                if (!pipe.enabled(side)) continue;
                EssenceResourceHost host = pipe.endpoint(side);
                if (host != null) endpoints.add(new Endpoint(pipe, host, side, pipe.mode(side)));
            }
        }
        return endpoints;
    }

    private void pull(int channel, List<Endpoint> sources, List<Endpoint> sinks) {
        // Saturated sum so many large hosts cannot wrap the total negative.
        long free = sinks.stream().mapToLong(sink -> sink.free(channel)).reduce(0, MagicPipeEssenceChannel::saturatedAdd);
        if (free <= 0) return;
        Map<MagicPipeEssenceTransmitter, Integer> budgets = new IdentityHashMap<>();
        for (Endpoint source : rotate(sources)) {
            // Budgets are per pipe, so several sources on one pipe share its transferRate.
            int remaining = budgets.computeIfAbsent(source.pipe(), MagicPipeEssenceTransmitter::transferRate);
            // Smallest of remaining budget, room in the buffer and total sink space: budget 64,
            // room 40, free 1000 requests 40.
            int requested = (int) Math.min(Math.min(remaining, capacity - stored[channel]), free);
            if (requested <= 0) continue;
            // Execute only what the simulation promised; bounded clamps each report to
            // 0..requested, so a host reporting more than asked or a negative number cannot
            // inflate the buffer.
            int simulated = bounded(requested, source.host().extractEssence(channel, requested, Action.SIMULATE));
            if (simulated <= 0) continue;
            int extracted = bounded(simulated, source.host().extractEssence(channel, simulated, Action.EXECUTE));
            if (extracted <= 0) continue;
            // Decrementing free stops later sources once the sinks' total space is covered.
            stored[channel] += extracted; free -= extracted;
            budgets.put(source.pipe(), remaining - extracted); changed();
        }
    }

    private void push(int channel, List<Endpoint> sinks, Map<MagicPipeEssenceTransmitter, Integer> budgets) {
        for (Endpoint sink : rotate(sinks)) {
            int remaining = budgets.computeIfAbsent(sink.pipe(), MagicPipeEssenceTransmitter::transferRate);
            // Example: budget 64 with 20 stored requests 20.
            int requested = (int) Math.min(remaining, stored[channel]);
            if (requested <= 0) continue;
            int simulated = bounded(requested, sink.host().insertEssence(channel, requested, Action.SIMULATE));
            if (simulated <= 0) continue;
            int inserted = bounded(simulated, sink.host().insertEssence(channel, simulated, Action.EXECUTE));
            if (inserted <= 0) continue;
            stored[channel] -= inserted;
            budgets.put(sink.pipe(), remaining - inserted); changed();
        }
    }

    // Round-robin: each call starts one endpoint further along.
    private List<Endpoint> rotate(List<Endpoint> endpoints) {
        if (endpoints.size() < 2) return endpoints;
        // floorMod keeps start non-negative after the cursor wraps past Integer.MAX_VALUE; cursor
        // 5 with 3 endpoints starts at index 2, giving order 2, 0, 1.
        int start = Math.floorMod(endpointCursor++, endpoints.size());
        List<Endpoint> rotated = new ArrayList<>(endpoints.size());
        for (int i = 0; i < endpoints.size(); i++) rotated.add(endpoints.get((start + i) % endpoints.size()));
        return rotated;
    }

    /**
     * Wraps back to channel 0 after the last channel.
     */
    private void advance() { currentChannel = (currentChannel + 1) % EssenceResources.CHANNELS; changed(); }

    // Sends client updates at most every 10 ticks, and only when the rendered state changed.
    private void sync(long gameTime) {
        // Example: last sync at tick 100 means calls through tick 109 return early and tick 110
        // proceeds.
        if (lastSyncTick != Long.MIN_VALUE && gameTime - lastSyncTick < 10) return;
        lastSyncTick = gameTime;
        // Scale is quantized to 0..255 so tiny fill changes send nothing; 0.25 becomes 63.75,
        // rounded to 64.
        int scale = Math.round(renderScale() * 255), color = renderColor();
        if (scale != lastSyncedScale || color != lastSyncedColor) {
            lastSyncedScale = scale; lastSyncedColor = color;
            for (MagicSourceTransmitter pipe : network.getTransmitters()) pipe.getTransmitterTile().sendUpdatePacket();
        }
    }

    private void changed() { network.markDirty(); }
    /**
     * Every transmitter in the network must carry the essence extension; one without it throws.
     */
    private static MagicPipeEssenceTransmitter extension(MagicSourceTransmitter pipe) { var ext = MagicPipeResourceHooks.pipeExtension(pipe, MagicPipeEssenceTransmitter.class); if (ext == null) throw new IllegalStateException("Pipe has no essence extension"); return ext; }
    /**
     * For non-negative operands the sum caps at Long.MAX_VALUE: Long.MAX_VALUE - 5 plus 10 gives
     * Long.MAX_VALUE.
     */
    private static long saturatedAdd(long a, long b) { return a > Long.MAX_VALUE - b ? Long.MAX_VALUE : a + b; }
    private static int bounded(int requested, int reported) { return Math.max(0, Math.min(requested, reported)); }
    private record Endpoint(MagicPipeEssenceTransmitter pipe, EssenceResourceHost host, Direction side, ConnectionType mode) {
        /**
         * Only PULL sides act as sources; the host is asked about its face pointing back at the
         * pipe, hence getOpposite.
         */
        boolean canExtract(int channel) { return mode == ConnectionType.PULL && host.canOutputEssence(channel, side.getOpposite()); }
        /**
         * NORMAL and PUSH sides both deliver into hosts.
         */
        boolean canInsert(int channel) { return (mode == ConnectionType.NORMAL || mode == ConnectionType.PUSH) && host.canInputEssence(channel, side.getOpposite()); }
        int available(int channel) { return Math.max(0, host.getStoredEssence(channel)); }
        /**
         * Negative results from a host, such as stored above capacity, clamp to 0.
         */
        int free(int channel) { return Math.max(0, host.getEssenceCapacity(channel) - host.getStoredEssence(channel)); }
    }
}
