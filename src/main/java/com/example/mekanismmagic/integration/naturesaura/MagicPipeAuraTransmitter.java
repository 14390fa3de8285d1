/*
 * Serves aura through a pipe segment, both as a container its neighbours can query and by moving
 * aura to and from adjacent containers on each server tick. Aura sits in one of two places: the
 * segment's own buffer, or the network-wide channel, and buffer() uses the own buffer whenever it
 * holds anything. Per-side views gate insert and extract by connection mode, redstone state and
 * whether the held aura type matches this level's type. The channel assigns each segment a save
 * share through setSaveShare(). write() stores that share or the local contents, read() loads it
 * back into the local buffer, and takeShare() drains the share from the channel into the local
 * buffer. The validator from createValidator() refuses merges that would mix dissimilar aura
 * types.
 */
package com.example.mekanismmagic.integration.naturesaura;

import com.example.mekanismmagic.integration.arsnouveau.MagicSourceNetwork;
import com.example.mekanismmagic.integration.arsnouveau.MagicSourcePipeTier;
import com.example.mekanismmagic.integration.arsnouveau.MagicSourceTransmitter;
import com.example.mekanismmagic.integration.common.network.MagicPipeResourceHooks;

import de.ellpeck.naturesaura.api.NaturesAuraAPI;
import de.ellpeck.naturesaura.api.aura.container.IAuraContainer;
import de.ellpeck.naturesaura.api.aura.type.IAuraType;

import java.util.Collections;
import java.util.EnumMap;
import java.util.IdentityHashMap;
import java.util.Objects;
import java.util.Set;

import mekanism.common.lib.transmitter.ConnectionType;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.capabilities.BlockCapabilityCache;

import org.jetbrains.annotations.Nullable;

public final class MagicPipeAuraTransmitter implements MagicPipeResourceHooks.PipeExtension {
    /**
     * NBT keys for the saved share amount and its aura type id.
     */
    private static final String SHARE = "magic_pipe_aura_share", TYPE = "magic_pipe_aura_type";
    private final MagicSourceTransmitter pipe;
    private final NaturalAuraBuffer local;
    /**
     * Filled lazily by endpoint(), one capability cache per side, and only on a server level.
     */
    private final EnumMap<Direction, BlockCapabilityCache<IAuraContainer, Direction>> endpoints = new EnumMap<>(Direction.class);
    /**
     * Views are built once in the constructor, so capability() hands out the same instance for a
     * side every time.
     */
    private final EnumMap<Direction, IAuraContainer> sides = new EnumMap<>(Direction.class);
    private final IAuraContainer unsided = new SidedView(null);
    /**
     * Amount and type last assigned by the channel for saving. localType is the id of the aura in
     * the local buffer and is cleared when that buffer empties.
     */
    private int saveShare;
    private @Nullable ResourceLocation localType;
    private @Nullable ResourceLocation saveType;
    private float clientScale;
    private int clientColor = 0x42A6BC;

    MagicPipeAuraTransmitter(MagicSourceTransmitter pipe) {
        this.pipe = pipe;
        // Capacity follows the pipe's current tier on each call, the type follows effectiveType(),
        // and every real change runs localChanged().
        local = new NaturalAuraBuffer(this::effectiveType, this::tierCapacity, this::localChanged);
        for (Direction side : Direction.values()) sides.put(side, new SidedView(side));
    }

    public int tierCapacity() { return tierCapacity(pipe.sourceTier); }

    public static int tierCapacity(MagicSourcePipeTier tier) {
        // Ten times the tier capacity in long arithmetic, clamped to int range; a tier capacity of
        // 1000 gives 10000.
        return (int)Math.min((long)Integer.MAX_VALUE, tier.capacity() * 10L);
    }

    public int transferRate() { return transferRate(pipe.sourceTier); }

    public static int transferRate(MagicSourcePipeTier tier) {
        // Two and a half times the tier capacity; 1000 gives 2500 per tick in each direction.
        return (int)Math.min(Integer.MAX_VALUE, (tier.capacity() * 5L) / 2L);
    }

    @Nullable IAuraType localType() {
        return pipe.getLevel() == null ? null : IAuraType.forLevel(pipe.getLevel());
    }

    @Nullable IAuraType effectiveType() {
        // A stored id takes precedence; the level's type is used only while no id is recorded.
        return localType == null ? localType() : NaturesAuraAPI.AURA_TYPES.get(localType);
    }

    int localStored() { return local.getStoredAura(); }

    boolean hasForeignShare() {
        // True when the local buffer holds aura that is not similar to this level's type. That
        // shuts off enabled() and makes the validator reject this pipe.
        return localStored() > 0 && !NaturalAuraPipeSemantics.compatible(effectiveType(), localType());
    }

    void consumeLocal(int amount) { local.drainAura(amount, false); }

    private @Nullable MagicPipeAuraChannel channel() {
        return pipe.hasTransmitterNetwork()
            ? MagicPipeResourceHooks.networkExtension(pipe.getTransmitterNetwork(), MagicPipeAuraChannel.class)
            : null;
    }

    private IAuraContainer buffer() {
        MagicPipeAuraChannel aura = channel();
        // Local contents win, so a restored share is used up before the channel is touched.
        return localStored() <= 0 && aura != null ? aura : local;
    }

    private boolean enabled(@Nullable Direction side) {
        return pipe.isValid()
            && !pipe.isRedstoneActivated()
            && !hasForeignShare()
            && (side == null || pipe.getConnectionTypeRaw(side) != ConnectionType.NONE)
            && NaturalAuraPipeSemantics.compatible(localType(), currentType());
    }

    private @Nullable IAuraType currentType() {
        MagicPipeAuraChannel aura = channel();
        return localStored() <= 0 && aura != null ? aura.type() : effectiveType();
    }

    public @Nullable IAuraContainer capability(@Nullable Direction side) {
        // A null side gets the unsided view; a disabled pipe exposes nothing.
        return enabled(side) ? side == null ? unsided : sides.get(side) : null;
    }

    private @Nullable IAuraContainer endpoint(Direction side) {
        if (!(pipe.getLevel() instanceof ServerLevel level)) return null;
        // The cache stays valid only while the tile is not removed, and an invalidation forces a
        // pipe update.
        IAuraContainer endpoint = endpoints.computeIfAbsent(side, value -> BlockCapabilityCache.create(
            NaturesAuraAPI.AURA_CONTAINER_BLOCK_CAPABILITY, level, pipe.getBlockPos().relative(value),
            value.getOpposite(), () -> !pipe.getTransmitterTile().isRemoved(),
            () -> pipe.getTransmitterTile().setForceUpdate())).getCapability();
        // A neighbouring pipe of this same kind answers with its own SidedView and is not counted
        // as an endpoint.
        return endpoint instanceof SidedView ? null : endpoint;
    }

    @Override public boolean isEndpoint(Level level, BlockPos pos, Direction side) {
        Direction ownSide = side.getOpposite();
        // pos is the neighbour and side is the face from its view, so only the block directly
        // adjacent on the opposite face qualifies.
        if (!pos.equals(pipe.getBlockPos().relative(ownSide))) return false;
        IAuraContainer target = endpoint(ownSide);
        IAuraType type = localType();
        return target != null && type != null && target.isAcceptableType(type);
    }

    @Override public void tickServer() {
        if (!enabled(null)) return;
        // Both budgets are shared across all six sides for this tick and are spent separately for
        // pulling and pushing.
        int pullBudget = transferRate();
        int pushBudget = transferRate();
        for (Direction side : Direction.values()) {
            ConnectionType mode = pipe.getConnectionTypeRaw(side);
            if (mode == ConnectionType.NONE) continue;
            IAuraContainer target = endpoint(side);
            // Read again for each side, because a transfer on an earlier side can change which
            // buffer is active.
            IAuraType type = currentType();
            if (target == null || type == null || !target.isAcceptableType(type)) continue;
            IAuraContainer own = buffer();
            if (mode == ConnectionType.PULL && pullBudget > 0) {
                // Space is simulated, then the target's offer, and only then the real drain. With
                // a budget of 2500, own space 800 and an offer of 500, 500 is extracted.
                int request = bounded(pullBudget, own.storeAura(pullBudget, true));
                int offered = bounded(request, target.drainAura(request, true));
                if (offered <= 0) continue;
                int extracted = bounded(offered, target.drainAura(offered, false));
                int accepted = own.storeAura(extracted, false);
                // Whatever the own buffer did not take goes back to the target so it is not lost.
                if (accepted < extracted) target.storeAura(extracted - accepted, false);
                pullBudget -= extracted;
            } else if ((mode == ConnectionType.NORMAL || mode == ConnectionType.PUSH) && pushBudget > 0) {
                // NORMAL sides push as well. The own buffer is drained only by what the target
                // really accepted.
                int request = own.drainAura(pushBudget, true);
                int accepted = bounded(request, target.storeAura(request, false));
                own.drainAura(accepted, false);
                pushBudget -= accepted;
            }
        }
    }

    @Override public boolean isEmpty() {
        // Empty only when the local buffer is empty and there is either no channel or an empty
        // one.
        return localStored() <= 0 && (channel() == null || channel().stored() == 0L);
    }

    /**
     * Invalidating makes neighbours query again, so they see a view or null that matches the new
     * side and redstone state.
     */
    @Override public void sideChanged(Direction side) { pipe.getTransmitterTile().invalidateCapabilities(); }
    @Override public void redstoneChanged(boolean powered) { pipe.getTransmitterTile().invalidateCapabilities(); }

    void setSaveShare(int amount, @Nullable ResourceLocation type) {
        // While the local buffer holds aura, that aura is what gets saved, so assignments from the
        // channel are ignored.
        if (localStored() > 0) return;
        ResourceLocation newType = amount > 0 ? type : null;
        if (saveShare != amount || !Objects.equals(saveType, newType)) {
            saveShare = amount;
            saveType = newType;
            // The tile is marked for saving only when the amount or type really changed.
            pipe.getTransmitterTile().markForSave();
        }
    }

    @Override public void takeShare() {
        MagicPipeAuraChannel aura = channel();
        if (localStored() > 0 || aura == null) return;
        aura.updateSaveShares();
        ResourceLocation type = saveType;
        // Drains the assigned share from the channel into the local buffer and records the share's
        // type with it.
        int taken = aura.drainAura(saveShare, false);
        localType = type;
        local.setAura(taken);
    }

    @Override public void read(HolderLookup.Provider provider, CompoundTag tag) {
        // Falls back to two older keys when the current key is absent.
        long amount = tag.contains(SHARE, Tag.TAG_ANY_NUMERIC)
            ? tag.getLong(SHARE)
            : tag.contains("natural_aura_save_share", Tag.TAG_ANY_NUMERIC)
                ? tag.getLong("natural_aura_save_share")
                : tag.getLong("natural_aura_buffer");
        // Clamped to the range 0 to tier capacity; a saved 15000 at a capacity of 10000 becomes
        // 10000.
        saveShare = (int)Math.max(0, Math.min(tierCapacity(), amount));
        String savedType = tag.contains(TYPE, Tag.TAG_STRING)
            ? tag.getString(TYPE)
            : tag.getString("natural_aura_save_share_type");
        saveType = NaturalAuraPipeSemantics.parseOptionalId(savedType);
        // An id that is present but cannot be parsed gets a placeholder, so the share is not
        // quietly given the level's type below.
        if (!savedType.isBlank() && saveType == null) {
            saveType = ResourceLocation.fromNamespaceAndPath("mekanism_magic", "invalid_aura_type");
        }
        localType = saveType;
        // A typed-less share adopts the name of the level's aura type.
        if (saveShare > 0 && localType == null) {
            IAuraType type = localType();
            localType = type == null ? null : type.getName();
            saveType = localType;
        }
        // Silent, so loading does not fire onContentsChanged.
        local.setAuraSilently(saveShare);
    }

    @Override public void write(HolderLookup.Provider provider, CompoundTag tag) {
        MagicPipeAuraChannel aura = channel();
        if (aura != null) aura.updateSaveShares();
        // With an empty local buffer and no channel, zero is saved whatever saveShare holds.
        int amount = localStored() > 0 ? localStored() : aura == null ? 0 : saveShare;
        ResourceLocation type = localStored() > 0 ? localType : saveType;
        // Older keys are removed so read() cannot fall back to stale values.
        tag.remove("natural_aura_save_share");
        tag.remove("natural_aura_save_share_type");
        tag.remove("natural_aura_buffer");
        tag.putInt(SHARE, amount);
        if (amount > 0 && type != null) tag.putString(TYPE, type.toString());
        else tag.remove(TYPE);
    }

    @Override public CompoundTag writeUpgradeData() {
        CompoundTag tag = new CompoundTag();
        tag.putInt(SHARE, localStored());
        if (localType != null && localStored() > 0) tag.putString(TYPE, localType.toString());
        return tag;
    }

    /**
     * read() never uses the provider, so null is passed.
     */
    @Override public void parseUpgradeData(CompoundTag tag) { read(null, tag); }

    @Override public void writeUpdateTag(CompoundTag tag) {
        IAuraContainer buffer = buffer();
        tag.putInt("magic_pipe_aura", buffer.getStoredAura());
        tag.putInt("magic_pipe_aura_color", buffer.getAuraColor());
        MagicPipeAuraChannel aura = channel();
        // Fill fraction for rendering: the channel's scale, or local contents over capacity; 2500
        // of 10000 gives 0.25.
        tag.putFloat("magic_pipe_aura_scale", localStored() <= 0 && aura != null
            ? aura.scale()
            : (float)localStored() / tierCapacity());
    }

    @Override public void readUpdateTag(CompoundTag tag) {
        if (tag.contains("magic_pipe_aura_scale", Tag.TAG_ANY_NUMERIC)) {
            float scale = tag.getFloat("magic_pipe_aura_scale");
            // Non-finite values become 0 and the rest is clamped to 0..1.
            clientScale = Float.isFinite(scale) ? Math.max(0f, Math.min(1f, scale)) : 0f;
        }
        if (tag.contains("magic_pipe_aura_color", Tag.TAG_ANY_NUMERIC)) clientColor = tag.getInt("magic_pipe_aura_color");
    }

    @Override public float renderScale() { return clientScale; }
    @Override public int renderColor() { return clientColor; }

    @Override public MagicPipeResourceHooks.ResourceValidator createValidator() {
        return new MagicPipeResourceHooks.ResourceValidator() {
            // Identity-based, so each pipe or network is counted once whatever its equals() does.
            private final Set<Object> visited = Collections.newSetFromMap(new IdentityHashMap<>());
            private @Nullable IAuraType type = MagicPipeAuraTransmitter.this.localType();
            private long stored;

            private boolean accept(Object identity, @Nullable IAuraType candidate, long amount) {
                if (visited.contains(identity)) return true;
                // Content is rejected if it has no type, has a type not similar to the one already
                // seen, or would overflow the long total.
                if (amount > 0 && (candidate == null
                    || type != null && !NaturalAuraPipeSemantics.compatible(type, candidate)
                    || amount > Long.MAX_VALUE - stored)) return false;
                visited.add(identity);
                // Empty candidates are marked visited but change neither the type nor the total.
                if (amount > 0) {
                    type = candidate;
                    stored += amount;
                }
                return true;
            }

            @Override public boolean canAcceptPipe(MagicSourceTransmitter other) {
                MagicPipeAuraTransmitter aura = MagicPipeAuraChannel.extension(other);
                return !aura.hasForeignShare() && accept(other, aura.effectiveType(), aura.localStored());
            }

            @Override public boolean canAcceptNetwork(MagicSourceNetwork other) {
                MagicPipeAuraChannel aura = MagicPipeResourceHooks.networkExtension(other, MagicPipeAuraChannel.class);
                // A network without an aura channel is acceptable only while nothing has been
                // counted yet.
                return aura == null ? stored == 0L : accept(other, aura.type(), aura.stored());
            }
        };
    }

    private void localChanged() {
        // Clearing the type when the buffer empties lets the next fill take the level's current
        // type.
        if (localStored() == 0) localType = null;
        else if (localType == null) {
            IAuraType type = localType();
            localType = type == null ? null : type.getName();
        }
        pipe.onContentsChanged();
    }

    /**
     * Clamps a container's reported amount to 0..requested. With 100 requested, a report of 150
     * gives 100 and a report of -5 gives 0.
     */
    private static int bounded(int requested, int reported) { return Math.max(0, Math.min(requested, reported)); }

    private final class SidedView implements IAuraContainer {
        private final @Nullable Direction side;

        private SidedView(@Nullable Direction side) { this.side = side; }

        private boolean canReceive() {
            // PUSH sides refuse insertion and PULL sides refuse extraction; the unsided view
            // checks only enabled().
            return enabled(side) && (side == null || pipe.getConnectionTypeRaw(side) != ConnectionType.PUSH);
        }

        private boolean canExtract() {
            return enabled(side) && (side == null || pipe.getConnectionTypeRaw(side) != ConnectionType.PULL);
        }

        @Override public int storeAura(int amount, boolean simulate) {
            return canReceive() ? buffer().storeAura(amount, simulate) : 0;
        }

        @Override public int drainAura(int amount, boolean simulate) {
            return canExtract() ? buffer().drainAura(amount, simulate) : 0;
        }

        /**
         * Reads go to the active buffer regardless of connection mode.
         */
        @Override public int getStoredAura() { return buffer().getStoredAura(); }
        @Override public int getMaxAura() { return buffer().getMaxAura(); }
        @Override public int getAuraColor() { return buffer().getAuraColor(); }
        @Override public boolean isAcceptableType(IAuraType type) { return enabled(side) && buffer().isAcceptableType(type); }
    }
}
