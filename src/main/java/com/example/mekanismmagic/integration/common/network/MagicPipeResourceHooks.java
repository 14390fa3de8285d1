/*
 * Keeps an ordered registry of named factory pairs and builds one pipe extension and one network
 * extension per pipe or network from them. With no registrations the result does nothing, with one
 * it is that factory's object, and with several it is a composite that forwards each call to every
 * member in registration order. Since each create call reads the registry once, pipes and networks
 * built before a later registration do not pick up its factories. Callers fetch a specific
 * extension by type through the lookup methods, which see through composites. Tooltip callbacks
 * are kept in a separate list and run in registration order.
 */
package com.example.mekanismmagic.integration.common.network;

import com.example.mekanismmagic.integration.arsnouveau.MagicSourceNetwork;
import com.example.mekanismmagic.integration.arsnouveau.MagicSourcePipeTier;
import com.example.mekanismmagic.integration.arsnouveau.MagicSourceTransmitter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.BiConsumer;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;

/**
 * Composition points for resources attached to magic pipes and their networks.
 */
public final class MagicPipeResourceHooks {
    /**
     * Insertion order sets the order of composite members, and so the order in which every
     * forwarded call reaches them.
     */
    private static final Map<String, Registration> REGISTRATIONS = new LinkedHashMap<>();
    private static final List<BiConsumer<MagicSourcePipeTier, List<Component>>> TOOLTIPS = new ArrayList<>();

    private MagicPipeResourceHooks() {
    }

    /**
     * Throws NullPointerException for a null argument and IllegalStateException for an id already
     * present; putIfAbsent leaves the first registration untouched in that case.
     */
    public static synchronized void register(String id,
            Function<MagicSourceTransmitter, PipeExtension> pipeFactory,
            Function<MagicSourceNetwork, NetworkExtension> networkFactory) {
        if (REGISTRATIONS.putIfAbsent(Objects.requireNonNull(id), new Registration(Objects.requireNonNull(pipeFactory), Objects.requireNonNull(networkFactory))) != null) {
            throw new IllegalStateException("Duplicate magic pipe resource extension: " + id);
        }
    }

    /**
     * Registers the factories under the fixed id "legacy".
     */
    public static void register(Function<MagicSourceTransmitter, PipeExtension> pipeFactory,
            Function<MagicSourceNetwork, NetworkExtension> networkFactory) {
        // All callers of this overload share one id, so a second call throws the duplicate error.
        register("legacy", pipeFactory, networkFactory);
    }

    /**
     * Calls every pipe factory once, in registration order; a factory returning null throws
     * NullPointerException. For example, two registrations give a CompositePipe of two members.
     */
    public static synchronized PipeExtension createPipe(MagicSourceTransmitter pipe) {
        List<PipeExtension> parts = REGISTRATIONS.values().stream()
                .map(registration -> Objects.requireNonNull(registration.pipeFactory().apply(pipe))).toList();
        return parts.isEmpty() ? new PipeExtension() {} : parts.size() == 1 ? parts.getFirst() : new CompositePipe(parts);
    }

    public static synchronized NetworkExtension createNetwork(MagicSourceNetwork network) {
        List<NetworkExtension> parts = REGISTRATIONS.values().stream()
                .map(registration -> Objects.requireNonNull(registration.networkFactory().apply(network))).toList();
        return parts.isEmpty() ? new NetworkExtension() {} : parts.size() == 1 ? parts.getFirst() : new CompositeNetwork(parts);
    }

    /**
     * Not synchronized, as it only reads the pipe's stored extension. A direct type match wins;
     * otherwise the first composite member of the type is returned, or null when there is none.
     */
    public static <T extends PipeExtension> T pipeExtension(MagicSourceTransmitter pipe, Class<T> type) {
        PipeExtension extension = pipe.extension();
        if (type.isInstance(extension)) {
            return type.cast(extension);
        }
        return extension instanceof CompositePipe composite ? composite.find(type) : null;
    }

    public static <T extends NetworkExtension> T networkExtension(MagicSourceNetwork network, Class<T> type) {
        NetworkExtension extension = network.extension();
        if (type.isInstance(extension)) {
            return type.cast(extension);
        }
        return extension instanceof CompositeNetwork composite ? composite.find(type) : null;
    }

    public static synchronized void registerTooltip(BiConsumer<MagicSourcePipeTier, List<Component>> tooltip) {
        TOOLTIPS.add(Objects.requireNonNull(tooltip));
    }

    /**
     * The list is copied under the lock and the callbacks run outside it, so a callback that
     * registers another tooltip does not change the list being walked. All callbacks add to the
     * same tooltip list.
     */
    public static void appendTooltip(MagicSourcePipeTier tier, List<Component> tooltip) {
        List<BiConsumer<MagicSourcePipeTier, List<Component>>> registered;
        synchronized (MagicPipeResourceHooks.class) {
            registered = List.copyOf(TOOLTIPS);
        }
        registered.forEach(entry -> entry.accept(tier, tooltip));
    }

    /**
     * Per-pipe resource state.
     */
    public interface PipeExtension {
        default void tickServer() {}

        default void read(HolderLookup.Provider registries, CompoundTag tag) {}

        default void write(HolderLookup.Provider registries, CompoundTag tag) {}

        default void writeUpdateTag(CompoundTag tag) {}

        default void readUpdateTag(CompoundTag tag) {}

        /**
         * Zero means nothing to draw; the composite uses this value to decide whose colour is
         * shown.
         */
        default float renderScale() {
            return 0F;
        }

        default int renderColor() {
            return 0x00FFFFFF;
        }

        default CompoundTag writeUpgradeData() {
            return new CompoundTag();
        }

        default void parseUpgradeData(CompoundTag state) {}

        default void takeShare() {}

        /**
         * Defaults to true, so an extension with no state never keeps a composite from reporting
         * empty.
         */
        default boolean isEmpty() {
            return true;
        }

        default boolean isEndpoint(Level level, BlockPos pos, Direction side) {
            return false;
        }

        default void sideChanged(Direction side) {}

        default void redstoneChanged(boolean powered) {}

        /**
         * The default validator accepts every pipe and network.
         */
        default ResourceValidator createValidator() {
            return new ResourceValidator() {};
        }
    }

    /**
     * Checks, one candidate at a time, whether pipes and networks may join; the composite
     * validator relies on being able to build fresh validators and replay earlier answers.
     */
    public interface ResourceValidator {
        default boolean canAcceptPipe(MagicSourceTransmitter pipe) {
            return true;
        }

        default boolean canAcceptNetwork(MagicSourceNetwork network) {
            return true;
        }
    }

    /**
     * Per-network resource hooks; every default does nothing, and isCompatibleWith defaults to
     * true, so networks with only defaults always merge.
     */
    public interface NetworkExtension {
        default void absorbBuffer(MagicSourceTransmitter pipe) {}

        default void adoptFrom(MagicSourceNetwork smaller) {}

        default boolean isCompatibleWith(MagicSourceNetwork other) {
            return true;
        }

        default void updateCapacity() {}

        default void clampBuffer() {}

        default void updateSaveShares() {}

        default void tickServer() {}
    }

    private record Registration(Function<MagicSourceTransmitter, PipeExtension> pipeFactory,
            Function<MagicSourceNetwork, NetworkExtension> networkFactory) {
    }

    /**
     * Built only when two or more extensions are registered, and forwards each call to its members
     * in list order.
     */
    private record CompositePipe(List<PipeExtension> members) implements PipeExtension {
        private <T extends PipeExtension> T find(Class<T> type) {
            for (PipeExtension member : members) {
                if (type.isInstance(member)) {
                    return type.cast(member);
                }
            }
            return null;
        }

        @Override
        public void tickServer() {
            members.forEach(PipeExtension::tickServer);
        }

        @Override
        public void read(HolderLookup.Provider registries, CompoundTag tag) {
            // Every member reads and writes the same tag, so members must use distinct keys or
            // overwrite each other.
            members.forEach(member -> member.read(registries, tag));
        }

        @Override
        public void write(HolderLookup.Provider registries, CompoundTag tag) {
            members.forEach(member -> member.write(registries, tag));
        }

        @Override
        public void writeUpdateTag(CompoundTag tag) {
            members.forEach(member -> member.writeUpdateTag(tag));
        }

        @Override
        public void readUpdateTag(CompoundTag tag) {
            members.forEach(member -> member.readUpdateTag(tag));
        }

        @Override
        public float renderScale() {
            // Takes the largest member scale, 0 if the list holds none.
            return members.stream().map(PipeExtension::renderScale).max(Float::compare).orElse(0F);
        }

        @Override
        public int renderColor() {
            // Uses the colour of the member with the largest scale, and the strict comparison
            // keeps the earliest on ties. For scales 0.5, 0.8 and 0.8, the second member's colour
            // is returned.
            PipeExtension selected = null;
            for (PipeExtension member : members) {
                if (selected == null || member.renderScale() > selected.renderScale()) {
                    selected = member;
                }
            }
            return selected == null ? 0x00FFFFFF : selected.renderColor();
        }

        @Override
        public CompoundTag writeUpgradeData() {
            // Flattens every member's upgrade data into one tag, copying each value. Two members
            // writing the same key throw IllegalStateException instead of one silently replacing
            // the other.
            CompoundTag state = new CompoundTag();
            for (PipeExtension member : members) {
                CompoundTag data = member.writeUpgradeData();
                for (String key : data.getAllKeys()) {
                    if (state.contains(key)) {
                        throw new IllegalStateException("Duplicate magic pipe upgrade key " + key);
                    }
                    state.put(key, data.get(key).copy());
                }
            }
            return state;
        }

        @Override
        public void parseUpgradeData(CompoundTag state) {
            // Each member receives the whole merged tag and picks out its own keys.
            members.forEach(member -> member.parseUpgradeData(state));
        }

        @Override
        public void takeShare() {
            members.forEach(PipeExtension::takeShare);
        }

        @Override
        public boolean isEmpty() {
            // Empty only when every member is empty.
            return members.stream().allMatch(PipeExtension::isEmpty);
        }

        @Override
        public boolean isEndpoint(Level level, BlockPos pos, Direction side) {
            // One member treating the side as an endpoint is enough.
            return members.stream().anyMatch(member -> member.isEndpoint(level, pos, side));
        }

        @Override
        public void sideChanged(Direction side) {
            members.forEach(member -> member.sideChanged(side));
        }

        @Override
        public void redstoneChanged(boolean powered) {
            members.forEach(member -> member.redstoneChanged(powered));
        }

        @Override
        public ResourceValidator createValidator() {
            // Holds a validator per member plus the candidates accepted so far, so a rejection can
            // rebuild state from accepted candidates alone.
            return new ResourceValidator() {
                private final List<Object> accepted = new ArrayList<>();
                private List<ResourceValidator> guards = newGuards();

                private List<ResourceValidator> newGuards() {
                    return members.stream().map(PipeExtension::createValidator).toList();
                }

                // Any candidate that is not a transmitter is cast to a network, so another type
                // throws ClassCastException.
                private boolean canAccept(ResourceValidator guard, Object candidate) {
                    return candidate instanceof MagicSourceTransmitter pipe
                            ? guard.canAcceptPipe(pipe)
                            : guard.canAcceptNetwork((MagicSourceNetwork) candidate);
                }

                // A candidate passes only if every guard accepts it; checking stops at the first
                // refusal. Guards before the refusing one have already seen the rejected
                // candidate, so fresh guards are built and shown only the accepted candidates. If
                // a fresh guard refuses one of those, the accepted set is no longer consistent and
                // IllegalStateException is thrown.
                private boolean accept(Object candidate) {
                    for (ResourceValidator guard : guards) {
                        if (!canAccept(guard, candidate)) {
                            // Rebuild the guards and replay everything accepted so far.
                            guards = newGuards();
                            for (Object previous : accepted) {
                                for (ResourceValidator replay : guards) {
                                    if (!canAccept(replay, previous)) {
                                        throw new IllegalStateException("Accepted magic topology changed during validation");
                                    }
                                }
                            }
                            return false;
                        }
                    }
                    // Recorded only after all guards accept, so replays never include rejected
                    // candidates.
                    accepted.add(candidate);
                    return true;
                }

                @Override
                public boolean canAcceptPipe(MagicSourceTransmitter pipe) {
                    return accept(pipe);
                }

                @Override
                public boolean canAcceptNetwork(MagicSourceNetwork network) {
                    return accept(network);
                }
            };
        }
    }

    /**
     * Forwards each network call to its members in registration order.
     */
    private record CompositeNetwork(List<NetworkExtension> members) implements NetworkExtension {
        private <T extends NetworkExtension> T find(Class<T> type) {
            for (NetworkExtension member : members) {
                if (type.isInstance(member)) {
                    return type.cast(member);
                }
            }
            return null;
        }

        @Override
        public void absorbBuffer(MagicSourceTransmitter pipe) {
            members.forEach(member -> member.absorbBuffer(pipe));
        }

        @Override
        public void adoptFrom(MagicSourceNetwork smaller) {
            // Checks every member before any adopts, so a single incompatible member blocks the
            // whole adoption and no member ends up half merged.
            if (!isCompatibleWith(smaller)) {
                throw new IllegalArgumentException("Incompatible magic resources");
            }
            members.forEach(member -> member.adoptFrom(smaller));
        }

        @Override
        public boolean isCompatibleWith(MagicSourceNetwork other) {
            // Compatible only when every member agrees.
            return members.stream().allMatch(member -> member.isCompatibleWith(other));
        }

        @Override
        public void updateCapacity() {
            members.forEach(NetworkExtension::updateCapacity);
        }

        @Override
        public void clampBuffer() {
            members.forEach(NetworkExtension::clampBuffer);
        }

        @Override
        public void updateSaveShares() {
            members.forEach(NetworkExtension::updateSaveShares);
        }

        @Override
        public void tickServer() {
            members.forEach(NetworkExtension::tickServer);
        }
    }
}
