/*
 * Groups connected magic source pipes into one network that owns a shared Source buffer and a
 * resource extension, and ticks both once per game tick through whichever member pipe ticks first.
 * A pipe joins on its first tick by merging every compatible neighbouring network into the largest
 * one. Leaving hands each member its saved share before the survivors rejoin, which re-splits the
 * network. Membership lives both in the pipes' network field and in the ordered transmitter set,
 * and add, adopt and leave always change the two together.
 */
package com.example.mekanismmagic.integration.arsnouveau;

import com.example.mekanismmagic.integration.ModCompatibility;
import com.example.mekanismmagic.integration.common.network.MagicPipeResourceHooks;
import com.hollingsworth.arsnouveau.api.source.ISourceTile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import mekanism.common.lib.transmitter.ConnectionType;

import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;

/**
 * A connected run of magic source pipes. It holds the network's Source buffer and drives the
 * resource channels registered with {@link MagicPipeResourceHooks}. Networks form as pipes tick
 * for the first time and split when a pipe leaves: every pipe first takes its share of the
 * buffers, and the remaining pipes then join again, so the contents are kept.
 */
public final class MagicSourceNetwork {
    /**
     * Insertion order fixes which pipe gets which part of the buffer in sourceShare.
     */
    private final Set<MagicSourceTransmitter> transmitters = new LinkedHashSet<>();
    private final MagicPipeResourceHooks.NetworkExtension extension;
    private long source;
    /**
     * Game time of the last tick; it keeps a network with many pipes from ticking more than once
     * per game tick.
     */
    private long lastTick = Long.MIN_VALUE;
    private boolean dirty;

    private MagicSourceNetwork() {
        extension = MagicPipeResourceHooks.createNetwork(this);
    }

    public Collection<MagicSourceTransmitter> getTransmitters() {
        return Collections.unmodifiableSet(transmitters);
    }

    /** Every pipe is marked for saving when the network next ticks. */
    public void markDirty() {
        dirty = true;
    }

    public MagicPipeResourceHooks.NetworkExtension extension() {
        return extension;
    }

    long sourceStored() {
        return source;
    }

    /** Sum of the pipes' tier capacities. */
    long sourceCapacity() {
        long capacity = 0L;
        for (MagicSourceTransmitter pipe : transmitters) capacity += pipe.sourceTier.capacity();
        return capacity;
    }

    /** Stores up to the free room and returns the amount stored. */
    int insertSource(int amount, boolean simulate) {
        // Long arithmetic keeps a large summed capacity from overflowing, and the result is
        // clamped at zero when the buffer is full. Example: three BASIC pipes hold up to 3,000;
        // with 2,900 stored, inserting 500 accepts 100.
        int accepted = (int) Math.max(0L, Math.min(amount, sourceCapacity() - source));
        if (!simulate && accepted > 0) {
            source += accepted;
            markDirty();
        }
        return accepted;
    }

    /** Takes up to the stored amount and returns the amount taken. */
    int extractSource(int amount, boolean simulate) {
        int taken = (int) Math.max(0L, Math.min(amount, source));
        if (!simulate && taken > 0) {
            source -= taken;
            markDirty();
        }
        return taken;
    }

    /**
     * The part of the Source buffer a pipe saves: pipes are filled in network order up to their
     * tier capacity, the last one takes any remainder.
     */
    int sourceShare(MagicSourceTransmitter pipe) {
        // Example: three BASIC pipes with 2,500 stored get 1,000, 1,000 and 500. The last pipe's
        // share has no cap, so the shares always add up to the whole buffer. A pipe that is not a
        // member gets zero.
        long remaining = source;
        int index = 0;
        for (MagicSourceTransmitter member : transmitters) {
            long share = ++index == transmitters.size() ? remaining : Math.min(remaining, member.sourceTier.capacity());
            if (member == pipe) return (int) Math.min(Integer.MAX_VALUE, share);
            remaining -= share;
        }
        return 0;
    }

    /** Runs once per game tick, whichever of its pipes ticks first. */
    void tick(Level level) {
        long now = level.getGameTime();
        if (now == lastTick) return;
        lastTick = now;
        extension.tickServer();
        // Source only moves when Ars Nouveau is loaded; the resource channels run either way.
        if (ModCompatibility.arsNouveauLoaded()) SourceTransfer.run(this);
        if (dirty) {
            dirty = false;
            for (MagicSourceTransmitter pipe : transmitters) pipe.getTransmitterTile().markForSave();
        }
    }

    /**
     * Puts a pipe that has no network into one: it connects to every neighbouring pipe whose
     * network its validator and the networks already chosen accept, the largest of those networks
     * adopts the others, and the pipe's own buffers are absorbed.
     */
    static void join(MagicSourceTransmitter pipe) {
        // A pipe that is already in a network, removed, or without a level is left alone.
        if (pipe.hasTransmitterNetwork() || !pipe.isValid()) return;
        MagicPipeResourceHooks.ResourceValidator validator = pipe.extension().createValidator();
        List<MagicSourceNetwork> found = new ArrayList<>();
        // When the validator rejects the pipe itself, found stays empty and the pipe starts a
        // network of its own.
        if (validator.canAcceptPipe(pipe)) {
            for (Direction side : Direction.values()) {
                MagicSourceTransmitter other = pipe.connectedPipe(side);
                if (other == null || !other.hasTransmitterNetwork()) continue;
                MagicSourceNetwork network = other.getTransmitterNetwork();
                if (found.contains(network) || !validator.canAcceptNetwork(network)) continue;
                // A network is taken only if it and every network already chosen accept each other
                // in both directions, so the first compatible neighbours win.
                if (found.stream().allMatch(chosen -> chosen.extension.isCompatibleWith(network)
                        && network.extension.isCompatibleWith(chosen))) {
                    found.add(network);
                }
            }
        }
        // Keeping the network with the most pipes means the fewest pipes are moved; with no usable
        // neighbours a fresh network is created.
        MagicSourceNetwork target = found.stream()
                .max(Comparator.comparingInt(network -> network.transmitters.size()))
                .orElseGet(MagicSourceNetwork::new);
        for (MagicSourceNetwork other : found) {
            if (other != target) target.adopt(other);
        }
        // The pipe is added last, after the merge, so its buffers are absorbed against the
        // combined capacity.
        target.add(pipe);
    }

    /**
     * Takes a pipe out of its network. Every member takes its share first; the others then join
     * again, which splits the network where the pipe was its only link.
     */
    static void leave(MagicSourceTransmitter pipe) {
        MagicSourceNetwork network = pipe.getTransmitterNetwork();
        if (network == null) return;
        // Members are copied because the set is cleared below and join changes network sets while
        // this loop runs.
        List<MagicSourceTransmitter> members = new ArrayList<>(network.transmitters);
        // Shares are computed from the full buffer before any is taken, so extracting them in turn
        // drains it exactly.
        int[] sourceShares = members.stream().mapToInt(network::sourceShare).toArray();
        for (int index = 0; index < members.size(); index++) {
            members.get(index).extension().takeShare();
            // The leaving pipe also takes its share, so its Source stays with it in localSource.
            members.get(index).localSource += network.extractSource(sourceShares[index], false);
        }
        // Fields are cleared for every member before any rejoins; otherwise join would reach the
        // old network through a neighbour and re-enter it.
        for (MagicSourceTransmitter member : members) member.network = null;
        network.transmitters.clear();
        network.source = 0L;
        for (MagicSourceTransmitter member : members) {
            // Each rejoin forms or merges networks only through connected neighbours, so pipes
            // that were linked only through the leaving one end up in separate networks.
            if (member != pipe) join(member);
        }
    }

    private void adopt(MagicSourceNetwork other) {
        for (MagicSourceTransmitter pipe : other.transmitters) {
            pipe.network = this;
            transmitters.add(pipe);
        }
        extension.adoptFrom(other);
        source += other.source;
        other.source = 0L;
        other.transmitters.clear();
        extension.updateCapacity();
        markDirty();
    }

    private void add(MagicSourceTransmitter pipe) {
        pipe.network = this;
        transmitters.add(pipe);
        // Capacity is updated before absorbing so the new pipe's own room counts; Source that
        // still does not fit stays in localSource.
        extension.updateCapacity();
        extension.absorbBuffer(pipe);
        int absorbed = insertSource(pipe.localSource, false);
        pipe.localSource -= absorbed;
        markDirty();
    }

    /**
     * Source moves between the network and neighbouring Ars source tiles: PULL sides take from
     * them and NORMAL or PUSH sides fill them. Each pipe pulls and pushes at most its tier's pull
     * rate per tick, and a source tile that is an {@link AeSourceFastPullHost} gives at most its
     * budget.
     */
    public static final class SourceTransfer {
        /**
         * Walks a copy of the membership, giving each valid pipe without a redstone signal
         * separate pull and push budgets that all six sides share. Each step first simulates the
         * network side, then moves Source in the neighbour tile, and commits only what actually
         * moved.
         */
        static void run(MagicSourceNetwork network) {
            for (MagicSourceTransmitter pipe : List.copyOf(network.transmitters)) {
                if (!pipe.isValid() || pipe.isRedstoneActivated()) continue;
                int pullBudget = pipe.sourceTier.pullRate();
                int pushBudget = pipe.sourceTier.pullRate();
                for (Direction side : Direction.values()) {
                    ConnectionType mode = pipe.getConnectionTypeRaw(side);
                    if (mode == ConnectionType.NONE
                            || !(pipe.neighbour(side) instanceof ISourceTile target)
                            || target instanceof MagicSourcePipeBlockEntity) continue;
                    if (mode == ConnectionType.PULL) {
                        // Example: a BASIC pipe with 100 budget left, beside a host offering 40
                        // and holding 250, with 60 free in the network, simulates 40 and pulls 40.
                        int budget = target instanceof AeSourceFastPullHost host
                                ? Math.min(pullBudget, Math.max(0, host.mekanismMagicAeFastSourceBudget()))
                                : pullBudget;
                        int amount = network.insertSource(Math.min(budget, Math.max(0, target.getSource())), true);
                        if (amount <= 0) continue;
                        int taken = take(target, amount);
                        network.insertSource(taken, false);
                        pullBudget -= taken;
                    } else {
                        int room = Math.max(0, target.getMaxSource() - target.getSource());
                        int amount = network.extractSource(Math.min(pushBudget, room), true);
                        if (amount <= 0) continue;
                        int given = give(target, amount);
                        network.extractSource(given, false);
                        pushBudget -= given;
                    }
                }
            }
        }

        /** Takes up to amount from a source tile, which answers with its new total; returns what left it. */
        static int take(ISourceTile tile, int amount) {
            int before = tile.getSource();
            // The moved amount is derived from the tile's reported totals and clamped to
            // 0..amount, so an odd reported total never makes the network take or release more
            // than was requested.
            return Math.max(0, Math.min(amount, before - tile.removeSource(amount)));
        }

        /** Gives up to amount to a source tile, which answers with its new total; returns what it took. */
        public static int give(ISourceTile tile, int amount) {
            int before = tile.getSource();
            return Math.max(0, Math.min(amount, tile.addSource(amount) - before));
        }
    }
}
