package com.example.mekanismmagic.integration.naturesaura;

import com.example.mekanismmagic.integration.naturesaura.NatureAuraMachineBlockEntity.AuraSideMode;

import de.ellpeck.naturesaura.api.NaturesAuraAPI;
import de.ellpeck.naturesaura.api.aura.container.IAuraContainer;
import de.ellpeck.naturesaura.api.aura.type.IAuraType;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;
import java.util.Objects;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import mekanism.common.inventory.container.MekanismContainer;
import mekanism.common.inventory.container.sync.SyncableBoolean;
import mekanism.common.inventory.container.sync.SyncableInt;
import mekanism.common.tile.base.TileEntityMekanism;

import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * Shared aura storage, per-face side modes, external transfer budget and
 * container synchronisation for Mekanism machines backed by Nature's Aura.
 *
 * <p>The NBT stores the aura container plus sidecar entries for the data
 * version, the bound aura type and the six side modes.</p>
 *
 * <p>Each {@link Direction} owns one exposed container view. Its side mode
 * decides whether that face accepts input, allows output, or is closed.</p>
 *
 * <h3>External transfer budget</h3>
 *
 * <p>All sided views share one per-tick receive budget and one per-tick
 * extract budget, so requests spread across six faces in one tick cannot
 * exceed the transfer rate.</p>
 *
 * <h3>Creative aura</h3>
 *
 * <p>{@link #isCreativeAuraActive()} reports the creative supplier on the
 * server and its synchronised value on the client.</p>
 */
public final class NatureAuraStorageComponent {

    /**
     * Key of the aura container tag; the sidecar keys below sit beside it in the same compound, so
     * a caller's tag must not reuse these names.
     */
    private static final String AURA_DATA = "nature_aura_storage";
    /**
     * Sidecar schema version, stored beside the aura container tag. Missing or
     * zero means version 1; unsupported versions block all aura exchange.
     */
    private static final String AURA_DATA_VERSION = "nature_aura_data_version";
    private static final String AURA_TYPE = "nature_aura_type";
    private static final String AURA_SIDE_MODES = "nature_aura_side_modes";
    /** Highest stored schema implemented by this build; missing remains legacy v1. */
    private static final int CURRENT_AURA_DATA_VERSION = 1;

    /** Level of the host; null outside a world. */
    private final Supplier<@Nullable Level> levelSupplier;
    /** Aura type the machine currently operates in. */
    private final Supplier<@Nullable IAuraType> operatingTypeSupplier;
    private final BooleanSupplier creativeSupplier;
    private final Runnable changedListener;
    private final Runnable capabilityInvalidation;
    private final Runnable auraChangedListener;
    private final SafeAuraContainer storage;
    private final AuraSideMode defaultSideMode;
    private final int transferRate;
    private final EnumMap<Direction, AuraSideMode> sideModes = new EnumMap<>(Direction.class);
    /** One stable view per face. */
    private final EnumMap<Direction, IAuraContainer> sidedViews = new EnumMap<>(Direction.class);

    /** Aura type bound to the stored aura; null while the tank is empty. */
    private ResourceLocation boundAuraType;
    /** Set when the stored aura type does not match the operating type. */
    private boolean auraTypeMismatch;
    /** False for unsupported sidecar versions; every exchange path stays blocked. */
    private boolean auraDataVersionSupported = true;
    /** Version written on the next save. */
    private int auraDataVersion = CURRENT_AURA_DATA_VERSION;
    /** Synchronised from the server. */
    private int syncedAuraColor = 0x42A6BC;
    private boolean syncedCreativeAura;
    /** Not-enough-aura warning, cleared at the start of each server tick and synced to the client. */
    private boolean notEnoughAura;
    /** Game tick of the current external transfer budget. */
    private long externalBudgetTick = Long.MIN_VALUE;
    private int externalReceived;
    private int externalExtracted;

    /**
     * Uses the aura type of the current level as operating type.
     *
     * @param levelSupplier          current level; null only outside a world
     * @param creativeAuraSupplier   dynamic Creative aura block predicate
     * @param saveListener           called when persisted state changes
     * @param capabilityInvalidation capability invalidation after side changes
     * @param auraChangedListener    called after the stored aura changes
     * @param capacity               aura capacity
     * @param transferRate           per-tick external transfer limit
     * @param defaultSideMode        initial state for all six faces
     */
    public NatureAuraStorageComponent(Supplier<@Nullable Level> levelSupplier,
                                      BooleanSupplier creativeAuraSupplier,
                                      Runnable saveListener,
                                      Runnable capabilityInvalidation,
                                      Runnable auraChangedListener,
                                      int capacity,
                                      int transferRate,
                                      AuraSideMode defaultSideMode) {
        // Operating type follows the level's aura type and is null while there is no level, which
        // makes any non-empty tank report a mismatch.
        this(levelSupplier, creativeAuraSupplier, saveListener, capabilityInvalidation,
                auraChangedListener, capacity, transferRate, defaultSideMode,
                () -> {
                    Level current = levelSupplier.get();
                    return current == null ? null : IAuraType.forLevel(current);
                });
    }

    /** @param operatingTypeSupplier aura type the machine currently operates in */
    public NatureAuraStorageComponent(Supplier<@Nullable Level> levelSupplier,
                                      BooleanSupplier creativeAuraSupplier,
                                      Runnable saveListener,
                                      Runnable capabilityInvalidation,
                                      Runnable auraChangedListener,
                                      int capacity,
                                      int transferRate,
                                      AuraSideMode defaultSideMode,
                                      Supplier<@Nullable IAuraType> operatingTypeSupplier) {
        this.levelSupplier = Objects.requireNonNull(levelSupplier, "levelSupplier");
        this.operatingTypeSupplier = Objects.requireNonNull(operatingTypeSupplier, "operatingTypeSupplier");
        this.creativeSupplier = Objects.requireNonNull(creativeAuraSupplier, "creativeSupplier");
        this.changedListener = Objects.requireNonNull(saveListener, "changedListener");
        this.capabilityInvalidation = Objects.requireNonNull(capabilityInvalidation, "capabilityInvalidation");
        this.auraChangedListener = Objects.requireNonNull(auraChangedListener, "auraChangedListener");
        this.defaultSideMode = defaultSideMode == null ? AuraSideMode.NONE : defaultSideMode;
        // A negative rate becomes 0, so every sided view then moves nothing.
        this.transferRate = Math.max(0, transferRate);
        this.storage = new SafeAuraContainer(this::storedAuraType, Math.max(0, capacity),
                this.transferRate, this.transferRate, this::onContentsChanged);
        // Each face gets exactly one view here, so getContainer hands out the same instance for a
        // face on every call.
        for (Direction direction : Direction.values()) {
            sideModes.put(direction, this.defaultSideMode);
            sidedViews.put(direction, new ExternalAuraView(direction));
        }
    }

    /**
     * Convenience constructor for Mekanism tile entities; side changes
     * invalidate the tile's capabilities.
     */
    public NatureAuraStorageComponent(TileEntityMekanism tile,
                                      int capacity,
                                      int transferRate,
                                      AuraSideMode defaultSideMode,
                                      BooleanSupplier creativeAuraSupplier) {
        this(tile::getLevel,
                creativeAuraSupplier,
                tile::setChanged,
                () -> {
                    Level level = tile.getLevel();
                    if (level != null) {
                        level.invalidateCapabilities(tile.getBlockPos());
                    }
                },
                () -> {},
                capacity,
                transferRate,
                defaultSideMode);
    }

    @Nullable IAuraContainer getContainer(@Nullable Direction side) {
        // An unsided query (null) and a NONE face both expose no container.
        return side != null && getSideMode(side) != AuraSideMode.NONE ? sidedViews.get(side) : null;
    }

    public @Nullable IAuraContainer getAuraContainer(@Nullable Direction side) {
        return getContainer(side);
    }

    AuraSideMode getSideMode(Direction side) {
        return sideModes.getOrDefault(side, AuraSideMode.NONE);
    }

    public AuraSideMode getAuraSideMode(Direction side) {
        return getSideMode(side);
    }

    /** Cycle the mode of the face at the given direction index; out-of-range indices are ignored. */
    void cycle(int side) {
        // The index is the Direction ordinal, e.g. 0 is DOWN and 5 is EAST.
        Direction[] values = Direction.values();
        if (side < 0 || side >= values.length) {
            return;
        }
        Direction direction = values[side];
        setAuraSideMode(direction, getSideMode(direction).next());
    }

    public void cycleAuraSideMode(int side) {
        cycle(side);
    }

    /** Set one face; listeners run only when its mode changed. */
    public void setAuraSideMode(Direction side, AuraSideMode mode) {
        setAuraSideModes(Map.of(Objects.requireNonNull(side, "side"),
                Objects.requireNonNull(mode, "mode")));
    }

    /** Apply the given face modes after validating all of them. */
    public void setAuraSideModes(Map<Direction, AuraSideMode> newSideModes) {
        Objects.requireNonNull(newSideModes, "modes");
        // Every entry is checked before any is applied, so a null anywhere leaves all faces
        // unchanged.
        newSideModes.forEach((side, mode) -> {
            Objects.requireNonNull(side, "side");
            Objects.requireNonNull(mode, "mode");
        });
        boolean changed = false;
        for (Map.Entry<Direction, AuraSideMode> entry : newSideModes.entrySet()) {
            if (getSideMode(entry.getKey()) != entry.getValue()) {
                sideModes.put(entry.getKey(), entry.getValue());
                changed = true;
            }
        }
        // Listeners run once per call, however many faces changed, and not at all when nothing
        // changed.
        if (changed) {
            changedListener.run();
            capabilityInvalidation.run();
        }
    }

    /** The client reads the synchronised value. */
    public boolean isCreativeAuraActive() {
        Level level = levelSupplier.get();
        // On the client the server value arrives through the container tracker; with no level the
        // supplier is read directly.
        return level != null && level.isClientSide() ? syncedCreativeAura : creativeSupplier.getAsBoolean();
    }

    int getStored() { return storage.getStoredAura(); }
    public int getStoredAura() { return getStored(); }
    int capacity() { return storage.getMaxAura(); }
    public int getAuraCapacity() { return capacity(); }
    int color() {
        Level level = levelSupplier.get();
        // Client uses the tracked color; server and levelless callers read the storage.
        return level != null && level.isClientSide() ? syncedAuraColor : storage.getAuraColor();
    }
    public int getAuraColor() { return color(); }
    boolean mismatch() { return auraTypeMismatch; }
    /** Whether the stored aura type does not match the operating type. */
    public boolean hasAuraTypeMismatch() { return mismatch(); }
    boolean notEnough() { return notEnoughAura; }
    /** Not-enough-aura warning; never part of persistent data. */
    public boolean hasNotEnoughAura() { return notEnough(); }
    void setNotEnough(boolean value) { notEnoughAura = value; }
    public void setNotEnoughAura(boolean value) { setNotEnough(value); }
    /** Clear the not-enough flag (called at the top of each server tick). */
    void resetWarning() { notEnoughAura = false; }

    /** Start of the server tick: clear the warning and refresh the type state. */
    void beginServerTick() {
        resetWarning();
        refreshTypeState();
    }

    /**
     * Recompute whether the stored aura type matches the operating type. An
     * empty tank never mismatches; unsupported data versions always do.
     *
     * @return {@code true} when aura may be exchanged
     */
    public boolean refreshTypeState() {
        // Unsupported sidecar versions pin the mismatch flag so every store and drain returns
        // nothing.
        if (!auraDataVersionSupported) {
            auraTypeMismatch = true;
            return false;
        }
        // Emptying the tank drops the binding, so the next store may bind a different type.
        if (getStored() <= 0) {
            boundAuraType = null;
            auraTypeMismatch = false;
            return true;
        }
        IAuraType stored = storedAuraType();
        IAuraType active = operatingTypeSupplier.get();
        // Stored aura with no binding, an id missing from the registry, or no operating type all
        // count as a mismatch.
        auraTypeMismatch = boundAuraType == null || stored == null || active == null || !stored.isSimilar(active);
        return !auraTypeMismatch;
    }

    /** External insert, limited by the per-tick receive budget; creative machines accept nothing. */
    int budgetedStore(int amount, boolean simulate) {
        // Reset first so the counters compared below always belong to the current game tick.
        resetExternalBudget();
        // Creative machines refuse external input but still allow external drains.
        if (creativeSupplier.getAsBoolean() || !refreshTypeState()) {
            return 0;
        }
        // Example: rate 100 with 60 received this tick allows at most 40 more; negative requests
        // count as 0.
        int allowance = Math.max(0, transferRate - externalReceived);
        int transferred = storage.storeAura(Math.min(Math.max(0, amount), allowance), simulate);
        // Simulated calls never consume budget, so probing a face does not starve a real transfer.
        if (!simulate) {
            externalReceived += transferred;
        }
        return transferred;
    }

    /** External extract, limited by the per-tick extract budget. */
    int budgetedDrain(int amount, boolean simulate) {
        resetExternalBudget();
        if (!refreshTypeState()) {
            return 0;
        }
        int allowance = Math.max(0, transferRate - externalExtracted);
        int transferred = storage.drainAura(Math.min(Math.max(0, amount), allowance), simulate);
        if (!simulate) {
            externalExtracted += transferred;
        }
        return transferred;
    }

    /** Machine-internal all-or-nothing drain, outside the external budget. */
    boolean exactDrain(int amount, boolean simulate) {
        // Bypasses side modes and the per-tick budget, but not the type check.
        return refreshTypeState() && storage.drainExact(amount, simulate);
    }

    public boolean drainExact(int amount, boolean simulate) {
        return exactDrain(amount, simulate);
    }

    /** Machine-internal all-or-nothing store, outside the external budget. */
    boolean exactStore(int amount, boolean simulate) {
        return refreshTypeState() && storage.storeExact(amount, simulate);
    }

    void addTrackers(MekanismContainer container) {
        // The client writes the synced amount straight into the storage.
        container.track(SyncableInt.create(this::getStored, storage::setStoredAuraFromSync));
        container.track(SyncableInt.create(this::color, value -> syncedAuraColor = value));
        container.track(SyncableBoolean.create(this::mismatch, value -> auraTypeMismatch = value));
        container.track(SyncableBoolean.create(this::notEnough, value -> notEnoughAura = value));
        container.track(SyncableBoolean.create(this::isCreativeAuraActive, value -> syncedCreativeAura = value));
        for (Direction direction : Direction.values()) {
            // Clamp the synced ordinal before indexing.
            container.track(SyncableInt.create(() -> getSideMode(direction).ordinal(),
                    value -> sideModes.put(direction,
                            AuraSideMode.values()[Math.max(0, Math.min(AuraSideMode.values().length - 1, value))])));
        }
    }

    public void addContainerTrackers(MekanismContainer container) {
        addTrackers(container);
    }

    /** Save the aura buffer, data version, bound type and side modes. */
    public void save(CompoundTag tag, HolderLookup.Provider provider) {
        tag.put(AURA_DATA, storage.serializeNBT(provider));
        // The version is always written; an unsupported loaded version is written back unchanged
        // rather than raised.
        tag.putInt(AURA_DATA_VERSION, auraDataVersion);
        // No type key is written while unbound; load then reads an empty string and stays unbound.
        if (boundAuraType != null) {
            tag.putString(AURA_TYPE, boundAuraType.toString());
        }
        CompoundTag sides = new CompoundTag();
        for (Direction direction : Direction.values()) {
            // Modes are stored by enum name under each direction's lowercase name.
            sides.putString(direction.getName(), getSideMode(direction).name());
        }
        tag.put(AURA_SIDE_MODES, sides);
    }

    /** Save into a child tag under the given key. */
    public void save(CompoundTag tag, String key, HolderLookup.Provider provider) {
        CompoundTag child = new CompoundTag();
        save(child, provider);
        tag.put(key, child);
    }

    /** Restore sidecars; overwrite all six known modes and ignore future keys. */
    public void load(CompoundTag tag, HolderLookup.Provider provider) {
        // A missing key yields an empty compound.
        storage.deserializeNBT(provider, tag.getCompound(AURA_DATA));
        // A missing version key is read as 0, which applyDataVersion treats as the current
        // version.
        int loadedVersion = tag.contains(AURA_DATA_VERSION) ? tag.getInt(AURA_DATA_VERSION) : 0;
        applyDataVersion(loadedVersion);
        String saved = tag.getString(AURA_TYPE);
        // Malformed ids parse to null instead of throwing.
        boundAuraType = saved.isBlank() ? null : ResourceLocation.tryParse(saved);
        // Ignore ids with an empty path.
        if (boundAuraType != null && boundAuraType.getPath().isBlank()) {
            boundAuraType = null;
        }
        // An empty buffer has no bound type.
        if (getStored() <= 0) {
            boundAuraType = null;
        }
        CompoundTag sides = tag.getCompound(AURA_SIDE_MODES);
        for (Direction direction : Direction.values()) {
            // Missing keys fall back to the default mode.
            String stored = sides.getString(direction.getName());
            try {
                sideModes.put(direction, stored.isEmpty() ? defaultSideMode : AuraSideMode.valueOf(stored));
            } catch (IllegalArgumentException ignored) {
                // Never let a future/corrupt mode become an implicit export.
                sideModes.put(direction, AuraSideMode.NONE);
            }
        }
        // Loaded state starts a fresh transfer budget, and the mismatch flag is recomputed from
        // the loaded version, type and amount.
        resetExternalBudgetState();
        refreshTypeState();
    }

    /** Load from the child tag under the given key. */
    public void load(CompoundTag tag, String key, HolderLookup.Provider provider) {
        load(tag.getCompound(key), provider);
    }

    /** Copy of the stored aura, data version, bound type and side modes. */
    public Snapshot snapshot() {
        // The record constructor copies the side mode map, so later face changes do not reach the
        // snapshot.
        return new Snapshot(getStored(), auraDataVersion, boundAuraType, sideModes);
    }

    /** Apply a snapshot and notify the listeners. */
    public void restore(Snapshot snapshot) {
        Objects.requireNonNull(snapshot, "snapshot");
        // The version is applied before the type check at the end, so an unsupported snapshot
        // version blocks exchange.
        applyDataVersion(snapshot.dataVersion());
        boundAuraType = snapshot.boundAuraType();
        storage.setStoredAuraFromSync(snapshot.storedAura());
        if (getStored() <= 0) {
            boundAuraType = null;
        }
        for (Direction direction : Direction.values()) {
            // Faces missing from the snapshot fall back to the default mode.
            sideModes.put(direction, snapshot.sideModes().getOrDefault(direction, defaultSideMode));
        }
        resetExternalBudgetState();
        refreshTypeState();
        // Unlike setAuraSideModes, restoring always notifies, even if nothing differs.
        changedListener.run();
        capabilityInvalidation.run();
    }

    /** Immutable copy of the component state. */
    public record Snapshot(int storedAura, int dataVersion, @Nullable ResourceLocation boundAuraType,
                           Map<Direction, AuraSideMode> sideModes) {
        public Snapshot {
            // Negative amounts become 0; a null side mode map becomes an empty one, so restore
            // applies the default to every face.
            storedAura = Math.max(0, storedAura);
            EnumMap<Direction, AuraSideMode> copy = new EnumMap<>(Direction.class);
            if (sideModes != null) {
                copy.putAll(sideModes);
            }
            sideModes = Collections.unmodifiableMap(copy);
        }
    }

    private void applyDataVersion(int loadedVersion) {
        // Negative values are malformed; values newer than this schema stop all
        // exchanges until a compatible migration claims them.
        auraDataVersionSupported = loadedVersion >= 0 && loadedVersion <= CURRENT_AURA_DATA_VERSION;
        // Missing (0) means the current version; any other value is kept as is.
        auraDataVersion = loadedVersion == 0 ? CURRENT_AURA_DATA_VERSION : loadedVersion;
    }

    /**
     * Also the type supplier handed to the storage, so an unbound tank reports the current
     * operating type.
     */
    private IAuraType storedAuraType() {
        if (boundAuraType != null) {
            // An unknown id yields null rather than falling back to the operating type.
            return NaturesAuraAPI.AURA_TYPES.get(boundAuraType);
        }
        // Unbound: use the current operating type.
        return operatingTypeSupplier.get();
    }

    /**
     * Example: a store taking the tank from 0 to 50 binds the current operating type; draining
     * back to 0 unbinds it. With no operating type the aura stays unbound and counts as a
     * mismatch.
     */
    private void onContentsChanged() {
        if (getStored() <= 0) {
            boundAuraType = null;
        } else if (boundAuraType == null) {
            IAuraType active = operatingTypeSupplier.get();
            if (active != null) {
                // Bind the type the aura was first stored in.
                boundAuraType = active.getName();
            }
        }
        // The mismatch flag is refreshed before the listeners run, so they see the new state.
        refreshTypeState();
        changedListener.run();
        auraChangedListener.run();
    }

    private void resetExternalBudget() {
        Level level = levelSupplier.get();
        // Outside a world the tick equals the reset sentinel, so the budget is not renewed until a
        // level reports a game time.
        long now = level == null ? Long.MIN_VALUE : level.getGameTime();
        if (now != externalBudgetTick) {
            externalBudgetTick = now;
            externalReceived = 0;
            externalExtracted = 0;
        }
    }

    private void resetExternalBudgetState() {
        externalBudgetTick = Long.MIN_VALUE;
        externalReceived = 0;
        externalExtracted = 0;
    }

    private final class ExternalAuraView implements IAuraContainer {
        private final Direction side;

        private ExternalAuraView(Direction side) {
            this.side = side;
        }

        @Override
        public int storeAura(int amount, boolean simulated) {
            // Faces that do not allow input store nothing, whatever the budget.
            return getSideMode(side).allowsInput() ? budgetedStore(amount, simulated) : 0;
        }

        @Override
        public int drainAura(int amount, boolean simulated) {
            return getSideMode(side).allowsOutput() ? budgetedDrain(amount, simulated) : 0;
        }

        @Override
        public int getStoredAura() { return NatureAuraStorageComponent.this.getStored(); }

        @Override
        public int getMaxAura() { return NatureAuraStorageComponent.this.capacity(); }

        @Override
        public int getAuraColor() { return NatureAuraStorageComponent.this.color(); }

        @Override
        public boolean isAcceptableType(IAuraType type) {
            // A NONE face rejects every type; otherwise the type check also refreshes the mismatch
            // state.
            return getSideMode(side) != AuraSideMode.NONE && NatureAuraStorageComponent.this.refreshTypeState()
                    && storage.isAcceptableType(type);
        }
    }
}
