/*
 * Holds a single Aura buffer for a whole Magic Source Network and exposes it as an IAuraContainer.
 * Capacity is the saturated sum of the tier capacities of pipes that hold no foreign share. Pipe
 * buffers are absorbed into it, merged networks add their stores together, and before saving the
 * total is split back into per-pipe shares. The type is the bound id while Aura is stored;
 * otherwise it is the first type a pipe reports, and changed() unbinds the type when the store
 * empties. tickServer sends pipe updates at most once every 10 ticks, and only when the quantized
 * fill or the colour changed.
 */
package com.example.mekanismmagic.integration.naturesaura;

import com.example.mekanismmagic.integration.arsnouveau.MagicSourceNetwork;
import com.example.mekanismmagic.integration.arsnouveau.MagicSourceTransmitter;
import com.example.mekanismmagic.integration.common.network.MagicPipeResourceHooks;

import de.ellpeck.naturesaura.api.NaturesAuraAPI;
import de.ellpeck.naturesaura.api.aura.container.IAuraContainer;
import de.ellpeck.naturesaura.api.aura.type.IAuraType;

import java.util.Collection;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * Aura channel of a Magic Source Network.
 *
 * <p>The network keeps no bound type once it becomes empty.
 */
public final class MagicPipeAuraChannel implements MagicPipeResourceHooks.NetworkExtension, IAuraContainer {
    private final MagicSourceNetwork network;
    private long stored;
    private long capacity;
    @Nullable private ResourceLocation boundType;
    /**
     * Long.MIN_VALUE marks "never synced", so the first tick is not throttled.
     */
    private long lastSyncTick = Long.MIN_VALUE;
    /**
     * -1 never equals a quantized scale of 0 to 255, so the first check always sends.
     */
    private int lastSyncedScale = -1;
    private int lastSyncedColor;

    MagicPipeAuraChannel(MagicSourceNetwork network) {
        this.network = network;
    }

    public long stored() {return stored;}
    public long capacity() {return capacity;}
    /**
     * Returns 0 on zero capacity to avoid dividing by zero.
     */
    float scale() {return capacity <= 0L ? 0.0F : (float) ((double) stored / (double) capacity);}

    @Override
    public void tickServer() {
        Collection<MagicSourceTransmitter> transmitters = network.getTransmitters();
        if (transmitters.isEmpty()) return;
        Level level = transmitters.iterator().next().getLevel();
        if (level == null || level.isClientSide) return;
        long tick = level.getGameTime();
        if (lastSyncTick != Long.MIN_VALUE && tick - lastSyncTick < 10L) return;
        lastSyncTick = tick;
        // Any nonzero store shows as at least 1; for example, 1 of 10000 rounds 0.0255 down to 0
        // and is raised to 1.
        int quantizedScale = stored <= 0L ? 0 : Math.max(1, Math.round(scale() * 255.0F));
        int color = getAuraColor();
        if (quantizedScale == lastSyncedScale && color == lastSyncedColor) return;
        lastSyncedScale = quantizedScale;
        lastSyncedColor = color;
        for (MagicSourceTransmitter pipe : transmitters) {
            pipe.getTransmitterTile().sendUpdatePacket();
        }
    }

    @Nullable IAuraType type() {
        if (boundType != null) return NaturesAuraAPI.AURA_TYPES.get(boundType);
        for (MagicSourceTransmitter pipe : network.getTransmitters()) {
            IAuraType type = extension(pipe).localType();
            if (type != null) return type;
        }
        return null;
    }

    /** Returns the bound type id, or the id of the type found on the pipes. */
    @Nullable ResourceLocation typeId() {
        IAuraType type = type();
        return boundType != null ? boundType : type == null ? null : type.getName();
    }

    @Override
    public void updateCapacity() {
        long sum = 0L;
        for (MagicSourceTransmitter pipe : network.getTransmitters()) {
            MagicPipeAuraTransmitter aura = extension(pipe);
            // Pipes with a foreign share add nothing, and the saturated add keeps the sum from
            // wrapping.
            if (!aura.hasForeignShare()) sum = saturatedAdd(sum, aura.tierCapacity());
        }
        capacity = sum;
    }

    @Override
    public void clampBuffer() {
        updateCapacity();
        // Capacity can shrink when pipes change, so the stored amount is cut down to fit.
        if (stored > capacity) {
            stored = capacity;
            changed();
        }
    }

    @Override
    public void absorbBuffer(MagicSourceTransmitter pipe) {
        MagicPipeAuraTransmitter aura = extension(pipe);
        if (aura.localStored() <= 0 || aura.hasForeignShare()) return;
        IAuraType shareType = aura.effectiveType();
        if (shareType == null) return;
        // A non-empty buffer only takes a compatible type; an empty one accepts any type and
        // rebinds below.
        if (stored > 0 && !NaturalAuraPipeSemantics.compatible(type(), shareType)) return;
        updateCapacity();
        // Limited to free space; the pipe keeps whatever is not accepted.
        int accepted = (int) Math.min(aura.localStored(), Math.max(0L, capacity - stored));
        if (accepted <= 0) return;
        boundType = shareType.getName();
        stored += accepted;
        aura.consumeLocal(accepted);
        changed();
    }

    @Override
    public boolean isCompatibleWith(MagicSourceNetwork other) {
        MagicPipeAuraChannel aura = MagicPipeResourceHooks.networkExtension(other, MagicPipeAuraChannel.class);
        // A network without an Aura channel can only join when this buffer is empty.
        if (aura == null) return stored == 0L;
        // Rejects a merge whose total would overflow a long, and compares types only when both
        // sides hold Aura.
        return stored <= Long.MAX_VALUE - aura.stored
                && (stored == 0L || aura.stored == 0L || NaturalAuraPipeSemantics.compatible(type(), aura.type()));
    }

    @Override
    public void adoptFrom(MagicSourceNetwork other) {
        MagicPipeAuraChannel aura = MagicPipeResourceHooks.networkExtension(other, MagicPipeAuraChannel.class);
        if (aura == null) throw new IllegalArgumentException("Other network has no Aura channel");
        if (!isCompatibleWith(other)) throw new IllegalArgumentException("Incompatible Aura channels");
        updateCapacity();
        long merged = stored + aura.stored;
        if (merged > capacity) throw new IllegalStateException("Merged Aura exceeds capacity");
        // An empty receiver takes over the donor's type id.
        if (stored == 0L && aura.stored > 0L) boundType = aura.typeId();
        stored = merged;
        // The donor is emptied so the merged Aura exists only once.
        aura.stored = 0L;
        aura.boundType = null;
        changed(); aura.changed();
    }

    @Override
    public void updateSaveShares() {
        // Pipes still holding a local buffer are skipped, and each other pipe gets up to its tier
        // capacity in transmitter order; for example, 150 over two pipes of 100 gives 100 and 50.
        long remaining = stored;
        ResourceLocation type = typeId();
        for (MagicSourceTransmitter pipe : network.getTransmitters()) {
            MagicPipeAuraTransmitter aura = extension(pipe);
            if (aura.localStored() > 0) continue;
            int share = (int) Math.min(remaining, aura.tierCapacity());
            aura.setSaveShare(share, type);
            remaining -= share;
        }
    }

    @Override
    public int storeAura(int amount, boolean simulate) {
        IAuraType type = type();
        // Nothing can be stored until some type is known, whether bound or reported by a pipe.
        if (amount <= 0 || type == null) return 0;
        int accepted = (int) Math.min(amount, Math.max(0L, capacity - stored));
        if (!simulate && accepted > 0) {
            boundType = type.getName();
            stored += accepted;
            changed();
        }
        return accepted;
    }

    @Override
    public int drainAura(int amount, boolean simulate) {
        // A negative request drains 0.
        int drained = (int) Math.min(Math.max(0, amount), stored);
        if (!simulate && drained > 0) {
            stored -= drained;
            changed();
        }
        return drained;
    }

    /**
     * The long totals are clamped to the int range of the Aura API.
     */
    @Override public int getStoredAura() {return (int) Math.min(Integer.MAX_VALUE, stored);}
    @Override public int getMaxAura() {return (int) Math.min(Integer.MAX_VALUE, capacity);}
    /**
     * This fixed colour is used while no type is known.
     */
    @Override public int getAuraColor() {IAuraType type = type(); return type == null ? 0x42A6BC : type.getColor();}
    @Override public boolean isAcceptableType(IAuraType candidate) {return NaturalAuraPipeSemantics.compatible(type(), candidate);}

    private void changed() {
        // Unbinding on empty lets a later fill pick any type.
        if (stored == 0L) boundType = null;
        network.markDirty();
    }

    /**
     * Throws when the pipe has no Aura extension.
     */
    static MagicPipeAuraTransmitter extension(MagicSourceTransmitter pipe) {
        MagicPipeAuraTransmitter aura = MagicPipeResourceHooks.pipeExtension(pipe, MagicPipeAuraTransmitter.class);
        if (aura == null) throw new IllegalStateException("Pipe has no Aura extension");
        return aura;
    }

    private static long saturatedAdd(long first, long second) {
        return first > Long.MAX_VALUE - second ? Long.MAX_VALUE : first + second;
    }
}
