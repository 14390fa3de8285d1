/*
 * Connects Mekanism machines that expose the automation interface to an AE2 grid node: it reports
 * which resource lanes a machine supports, snapshots its node state and, on each server tick,
 * moves energy and outputs between machine and grid. State is shared through static weak maps
 * keyed by block entity, one holding the last node snapshot and one holding refund debt, plus a
 * list of registered extensions and an optional external FE source. A tick first pays off queued
 * refund debt and stops there while any remains, then exports outputs, refills the machine's Joule
 * buffer and runs extension input ticks. Lifecycle hooks keep the fallback node provider in step
 * and drop stale snapshots, while save and load carry unpaid debt through NBT.
 */
package com.example.mekanismmagic.integration.ae2;

import appeng.api.AECapabilities;
import appeng.api.config.Actionable;
import appeng.api.config.PowerMultiplier;
import appeng.api.config.PowerUnit;
import appeng.api.networking.IGrid;
import appeng.api.networking.IGridNode;
import appeng.api.networking.IInWorldGridNodeHost;
import appeng.api.networking.energy.IEnergyService;
import appeng.api.networking.security.IActionHost;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEKey;
import appeng.api.storage.MEStorage;

import com.example.mekanismmagic.MekanismMagic;
import com.example.mekanismmagic.api.IMekanismMagicAutomation;
import com.example.mekanismmagic.integration.ae2.storage.MagicResourceKeys;
import com.example.mekanismmagic.integration.common.network.MachineAeNodeOwnershipHooks;
import com.example.mekanismmagic.integration.common.network.MachineAeResourceHooks;
import com.example.mekanismmagic.integration.common.network.MachineAeResourceRatePolicy;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import mekanism.api.Action;
import mekanism.api.AutomationType;
import mekanism.api.energy.IEnergyContainer;
import mekanism.api.energy.IEnergyConversion;
import mekanism.api.energy.IEnergyConversionHelper;
import mekanism.common.capabilities.energy.MachineEnergyContainer;
import mekanism.common.tile.base.TileEntityMekanism;

import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * Stateless apart from the static maps, so one shared instance serves every machine as the
 * resource hook handler.
 */
public final class Ae2MachineResourceAccess implements MachineAeResourceHooks.Handler {

    public static final long MAX_ENERGY_J_PER_TICK = 20_000_000L;
    /**
     * The grid keeps back the larger of this floor and the fraction below: a grid holding at most
     * 1000 AE keeps 50 AE, and one holding at most 100 AE keeps 10 AE.
     */
    private static final double MIN_AE_RESERVE = 10.0D;
    private static final double AE_RESERVE_FRACTION = 0.05D;
    /**
     * NBT key under which unpaid refund debt is saved and from which it is read back in load.
     */
    private static final String PENDING_TAG = "magic_native_ae_pending_refunds";
    /**
     * Copy-on-write list, so a registration during a tick does not disturb the loops, which
     * iterate over a snapshot.
     */
    private static final List<ResourceExtension> EXTENSIONS = new CopyOnWriteArrayList<>();
    /**
     * Weak keys let unloaded block entities be collected without an explicit remove; the wrapper
     * synchronizes single calls only.
     */
    private static final Map<BlockEntity, NodeState> NODE_STATES = Collections.synchronizedMap(new WeakHashMap<>());
    /**
     * Refund debt per machine: resources, AE and FE that were taken from the grid but could not be
     * returned or stored.
     */
    private static final Map<BlockEntity, PendingRefunds> PENDING = Collections.synchronizedMap(new WeakHashMap<>());
    /**
     * Volatile, and each use reads it once into a local so one tick works with a single source.
     */
    private static volatile ExternalFeSource externalFeSource;

    /**
     * inputMask defaults to mask, and tick runs only while it is non-zero; export runs only while
     * outputMask is non-zero, which the default of 0 prevents.
     */
    public interface ResourceExtension {
        int mask(BlockEntity tile);
        default int inputMask(BlockEntity tile) { return mask(tile); }
        default int outputMask(BlockEntity tile) { return 0; }
        default void export(BlockEntity tile, IGrid grid, IActionSource source) {}
        void tick(BlockEntity tile, IGrid grid, IActionSource source);
    }

    /**
     * FE held by a compatibility module, drawn from before the grid's own AE energy
     * when refilling a machine's local Joule buffer.
     */
    public interface ExternalFeSource {
        /**
         * Called first in SIMULATE and then in MODULATE with the simulated amount; the caller
         * clamps each result to what it asked for.
         */
        long extractFe(IGrid grid, IActionSource source, long fe, Actionable mode);
        /**
         * Returns the FE taken back; the caller clamps it and queues any rest as FE debt.
         */
        long refundFe(IGrid grid, IActionSource source, long fe);
    }

    /**
     * Node state seen on the most recent tick, read back by connection for status reporting.
     */
    private record NodeState(boolean connected, boolean active) {
    }

    /**
     * Debt in three currencies: magic resources by id in insertion order, AE as a double because
     * grid energy is fractional, and FE as whole units.
     */
    private static final class PendingRefunds {
        private final Map<ResourceLocation, Long> magic = new LinkedHashMap<>();
        private double ae;
        private long fe;

        private boolean isEmpty() {
            // AE at or below 1e-6 counts as settled, so rounding residue from conversions does not
            // block ticks forever.
            return this.magic.isEmpty() && this.ae <= 1.0E-6D && this.fe <= 0L;
        }

        @Override
        public String toString() {
            return "magic=" + this.magic + ",ae=" + this.ae + ",fe=" + this.fe;
        }
    }

    public static final Ae2MachineResourceAccess INSTANCE = new Ae2MachineResourceAccess();

    private Ae2MachineResourceAccess() {
    }

    /**
     * Null is ignored; the same extension added twice is kept twice and then runs twice per tick.
     */
    public static void register(ResourceExtension extension) {
        if (extension != null) {
            EXTENSIONS.add(extension);
        }
    }


    /**
     * Replaces any earlier source; passing null turns the external FE path off.
     */
    public static void registerExternalFeSource(ExternalFeSource source) {
        externalFeSource = source;
    }

    static int resourceMask(BlockEntity tile) {
        // The low seven bits are the resource lanes.
        return featureMask(tile) & 0x7f;
    }

    static int featureMask(BlockEntity tile) {
        // Union of the input and output lanes; zero means the machine takes no part in AE
        // transfers.
        return INSTANCE.inputSupportMask(tile) | INSTANCE.outputSupportMask(tile);
    }

    @Override
    public int inputSupportMask(BlockEntity tile) {
        // Anything that is not an automation host supports no lanes.
        if (!(tile instanceof IMekanismMagicAutomation host)) {
            return 0;
        }
        // Bit 1 is the energy lane.
        int mask = host.mekanismMagicEnergyContainer() == null ? 0 : MachineAeResourceHooks.ENERGY;
        for (ResourceExtension extension : EXTENSIONS) {
            mask |= extension.inputMask(tile);
        }
        return mask;
    }

    @Override
    public int outputSupportMask(BlockEntity tile) {
        if (!(tile instanceof IMekanismMagicAutomation host)) {
            return 0;
        }
        // Item output is offered only when the machine declares pattern outputs, and fluid output
        // is added for one specific machine id path.
        int mask = host.mekanismMagicPatternOutputs().isEmpty() ? 0 : MachineAeResourceHooks.OUTPUT_ITEMS;
        if ("drygmy_simulator".equals(host.mekanismMagicMachineId().getPath())) {
            mask |= MachineAeResourceHooks.OUTPUT_FLUIDS;
        }
        for (ResourceExtension extension : EXTENSIONS) {
            mask |= extension.outputMask(tile);
        }
        return mask;
    }

    @Override
    public MachineAeResourceHooks.Connection connection(BlockEntity tile) {
        // The reported mask holds only the low resource bits, while support is decided on the full
        // feature mask, so a machine with only higher feature bits is supported but reports mask
        // 0.
        int mask = resourceMask(tile);
        if (featureMask(tile) == 0) {
            return MachineAeResourceHooks.Connection.UNSUPPORTED;
        }
        // Until the first tick stores a snapshot, a supported machine reports neither connected
        // nor active.
        NodeState observed = NODE_STATES.get(tile);
        return new MachineAeResourceHooks.Connection(
                true,
                observed != null && observed.connected,
                observed != null && observed.active,
                mask);
    }

    @Override
    public void tick(BlockEntity tile) {
        if (!(tile instanceof TileEntityMekanism machine)) {
            return;
        }
        if (!(tile instanceof IMekanismMagicAutomation host)
                || !(tile.getLevel() instanceof ServerLevel level)) {
            return;
        }
        int mask = resourceMask(tile);
        if (featureMask(tile) == 0) {
            return;
        }
        // For eligible machines the fallback provider reconciles ownership on every tick before
        // the node is looked up below.
        if (Ae2MachineResourceProvider.eligible(tile)) {
            Ae2MachineResourceProvider fallback = Ae2MachineResourceProvider.forTile(machine);
            fallback.reconcileOwnership();
            if (!MachineAeNodeOwnershipHooks.externallyOwned(tile)) {
                // Make sure the fallback node exists while this machine owns it.
                fallback.getActionableNode();
            }
        }

        // The capability lookup may find no host; findNode then returns null and the machine is
        // recorded as disconnected.
        IInWorldGridNodeHost inWorldHost = (IInWorldGridNodeHost) level.getCapability(
                AECapabilities.IN_WORLD_GRID_NODE_HOST, tile.getBlockPos(), (Void) null);

        IGridNode node = findNode(inWorldHost);
        // Connected needs a grid and at least one link; an isolated node that has its own grid
        // still counts as disconnected.
        boolean connected = node != null && node.getGrid() != null && !node.getConnections().isEmpty();
        boolean active = connected && node.isActive();
        // The snapshot is stored before the active check, so connection reflects inactive and
        // disconnected states too.
        NODE_STATES.put(tile, new NodeState(connected, active));
        if (!active) {
            return;
        }

        IGrid grid = node.getGrid();
        // When the host cannot act for itself, a lambda that returns the node found above serves
        // as the action host.
        IActionHost sourceHost = inWorldHost instanceof IActionHost action ? action : () -> node;
        IActionSource actionSource = IActionSource.ofMachine(sourceHost);
        // While refund debt or output debt remains, nothing new is taken from or given to the grid
        // this tick.
        if (!flushPending(tile, grid, actionSource)) {
            return;
        }
        if (!Ae2MachineOutputAccess.flushPending(tile, grid, actionSource)) {
            return;
        }

        // Exports run before the energy refill and the extension input ticks.
        for (ResourceExtension extension : EXTENSIONS) {
            if (extension.outputMask(tile) != 0) {
                extension.export(tile, grid, actionSource);
            }
        }
        Ae2MachineOutputAccess.exportItems(tile, grid, actionSource);
        Ae2MachineResourceProvider.tickOptionalCraftingService(tile, grid, actionSource);

        // Energy is refilled only when the machine supports it and its input is enabled.
        if ((mask & MachineAeResourceHooks.ENERGY) != 0
                && MachineAeResourceHooks.isInputEnabled(tile, MachineAeResourceHooks.ENERGY)) {
            refillEnergy(tile, host.mekanismMagicEnergyContainer(), grid, actionSource);
        }
        for (ResourceExtension extension : EXTENSIONS) {
            if (extension.inputMask(tile) != 0) {
                extension.tick(tile, grid, actionSource);
            }
        }
    }

    /**
     * Prefers the host's actionable node, then the first side node in Direction order, then the
     * sideless node.
     */
    private static IGridNode findNode(IInWorldGridNodeHost host) {
        if (host == null) {
            return null;
        }
        if (host instanceof IActionHost action) {
            IGridNode candidate = action.getActionableNode();
            if (candidate != null) {
                return candidate;
            }
        }
        for (Direction side : Direction.values()) {
            IGridNode candidate = host.getGridNode(side);
            if (candidate != null) {
                return candidate;
            }
        }
        return host.getGridNode(null);
    }

    /**
     * Works out how many Joules the machine can take, draws them from the external FE source or
     * else from grid AE, and returns or queues whatever was drawn but not stored.
     */
    private static void refillEnergy(BlockEntity tile, IEnergyContainer local, IGrid grid, IActionSource source) {
        // Automatic refill is skipped while an external owner holds the node.
        if (local == null || grid == null || MachineAeNodeOwnershipHooks.externallyOwned(tile)) {
            return;
        }
        IEnergyConversion fe = IEnergyConversionHelper.INSTANCE.feConversion();
        // A disabled, non-finite or non-positive FE rate would make the conversions below
        // meaningless.
        if (!fe.isEnabled() || !Double.isFinite(fe.getConversion()) || fe.getConversion() <= 0.0D) {
            return;
        }
        // Both bounds are clamped, so a container holding more than its maximum gives zero free
        // space instead of a negative value.
        long freeJ = Math.max(0L, local.getMaxEnergy() - Math.max(0L, local.getEnergy()));
        long nominalJ = local instanceof MachineEnergyContainer<?> machineEnergy
                ? machineEnergy.getEnergyPerTick()
                : 0L;
        // Machines that group parallel item inputs get one lane per pattern input, with at least
        // one, which the rate policy uses to scale the budget.
        int lanes = tile instanceof IMekanismMagicAutomation host
                && host.mekanismMagicGroupParallelItemInputs()
                ? Math.max(1, host.mekanismMagicPatternInputs().size())
                : 1;
        long localBudgetJ = MachineAeResourceRatePolicy.energyBudget(local.getMaxEnergy(), freeJ, nominalJ, lanes);
        if (localBudgetJ <= 0L) {
            return;
        }
        // The budget becomes whole FE because both energy sources deal in FE.
        long requestedFe = fe.convertTo(localBudgetJ);
        if (requestedFe <= 0L) {
            return;
        }
        // Limit the request to the whole FE the container would actually accept.
        long raw = fe.convertFrom(requestedFe);
        // Simulated insert of the round-tripped Joules: for example, if 1000 J is offered and the
        // container reports 600 J left over, storable is 400 J and the request is cut to the FE
        // worth 400 J.
        long storable = Math.max(0L, raw - local.insert(raw, Action.SIMULATE, AutomationType.EXTERNAL));
        requestedFe = Math.min(requestedFe, fe.convertTo(storable));
        if (requestedFe <= 0L) {
            return;
        }

        ExternalFeSource externalSource = externalFeSource;
        // Once the external source supplies any FE the method returns, so grid AE is not also
        // drawn on that tick.
        if (externalSource != null) {
            // Draw from the external FE source first; FE the container did not take is
            // refunded, or queued when the refund is not accepted.
            long externalOffered = externalSource.extractFe(
                    grid, source, requestedFe, Actionable.SIMULATE);
            externalOffered = Math.max(0L, Math.min(requestedFe, externalOffered));
            if (externalOffered > 0L) {
                long externalMax = externalSource.extractFe(
                        grid, source, externalOffered, Actionable.MODULATE);
                externalMax = Math.max(0L, Math.min(externalOffered, externalMax));
                if (externalMax > 0L) {
                    long accepted = insertConvertedFe(local, fe, externalMax);
                    // Accepted Joules are turned back into FE and rounded up, so a partly used FE
                    // counts as used and is not refunded; the result never exceeds what was
                    // extracted.
                    long usedFe = Math.min(externalMax, ceilToLong(fe.convertToDouble(accepted)));
                    long unused = externalMax - usedFe;
                    if (unused > 0L) {
                        long refunded = Math.max(0L, Math.min(unused, externalSource.refundFe(
                                grid, source, unused)));
                        unused -= refunded;
                        if (unused > 0L) {
                            // FE the source will not take back is kept as debt, and setChanged
                            // makes it part of the next save.
                            pending(tile).fe += unused;
                            tile.setChanged();
                        }
                    }
                    // Records the Joules actually stored, not the FE extracted.
                    MachineAeResourceHooks.recordTransfer(tile, MachineAeResourceHooks.ENERGY, accepted);
                    return;
                }
            }
        }

        // Grid path: a stored amount that is non-finite or zero ends the refill.
        IEnergyService service = grid.getEnergyService();
        double available = service.getStoredPower();
        double maximum = service.getMaxStoredPower();
        if (!Double.isFinite(available) || available <= 0.0D) {
            return;
        }
        double reserve = MIN_AE_RESERVE;
        if (Double.isFinite(maximum) && maximum > 0.0D) {
            reserve = Math.max(reserve, maximum * AE_RESERVE_FRACTION);
        }
        double spendable = Math.max(0.0D, available - reserve);
        // Rounds down, so the request never asks for more whole FE than the spendable AE covers.
        long affordableFe = (long) Math.floor(PowerUnit.AE.convertTo(PowerUnit.FE, spendable));
        requestedFe = Math.min(requestedFe, affordableFe);
        if (requestedFe <= 0L) {
            return;
        }
        double aeRequest = PowerUnit.FE.convertTo(PowerUnit.AE, requestedFe);
        // The grid may hand over less than requested, so every later step works from extractedAe.
        double extractedAe = service.extractAEPower(aeRequest, Actionable.MODULATE, PowerMultiplier.ONE);
        if (!Double.isFinite(extractedAe) || extractedAe <= 0.0D) {
            return;
        }
        // Rounds down and caps at the request, so a fractional FE left over is treated as not
        // inserted and refunded as AE below.
        long extractedFe = Math.min(requestedFe,
                Math.max(0L, (long) Math.floor(PowerUnit.AE.convertTo(PowerUnit.FE, extractedAe))));
        long insertedJ = insertConvertedFe(local, fe, extractedFe);
        long insertedFe = ceilToLong(fe.convertToDouble(insertedJ));
        insertedFe = Math.min(extractedFe, insertedFe);
        double insertedAe = PowerUnit.FE.convertTo(PowerUnit.AE, insertedFe);
        // AE drawn but not turned into stored Joules goes back into the grid; injectPower returns
        // the part it could not hold, and that part becomes AE debt.
        double pendingAe = Math.max(0.0D, extractedAe - insertedAe);
        if (pendingAe > 0.0D) {
            double rejected = service.injectPower(pendingAe, Actionable.MODULATE);
            if (rejected > 1.0E-6D) {
                pending(tile).ae += rejected;
                tile.setChanged();
            }
        }
        MachineAeResourceHooks.recordTransfer(tile, MachineAeResourceHooks.ENERGY, insertedJ);
    }

    /**
     * Returns the Joules the container accepted, meaning the converted amount minus the remainder
     * from insert, clamped at zero.
     */
    private static long insertConvertedFe(IEnergyContainer local, IEnergyConversion fe, long feAmount) {
        if (feAmount <= 0L) {
            return 0L;
        }
        long joules = fe.convertFrom(feAmount);
        if (joules <= 0L) {
            return 0L;
        }
        long remainder = local.insert(joules, Action.EXECUTE, AutomationType.EXTERNAL);
        return Math.max(0L, joules - Math.max(0L, remainder));
    }

    /**
     * Non-finite or non-positive values give 0, and values at or above the long range saturate
     * instead of wrapping.
     */
    private static long ceilToLong(double value) {
        if (!Double.isFinite(value) || value <= 0.0D) {
            return 0L;
        }
        return value >= Long.MAX_VALUE ? Long.MAX_VALUE : (long) Math.ceil(value);
    }

    private static PendingRefunds pending(BlockEntity tile) {
        // Creates an empty debt record on first use; callers must add to it, or hasPendingRefunds
        // still treats the machine as debt-free.
        return PENDING.computeIfAbsent(tile, ignored -> new PendingRefunds());
    }

    public static boolean hasPendingRefunds(BlockEntity tile) {
        PendingRefunds state = PENDING.get(tile);
        return state != null && !state.isEmpty();
    }

    /** Inserts the refund into the grid's storage and queues whatever it does not accept. */
    public static void refundOrQueue(BlockEntity tile,
                                     IGrid grid,
                                     IActionSource source,
                                     AEKey key,
                                     long amount) {
        // Non-positive amounts and null arguments are ignored silently.
        if (amount <= 0L || tile == null || grid == null || key == null) {
            return;
        }
        ResourceLocation id = MagicResourceKeys.resourceId(key);
        // An amount whose key has no resource id could not be saved, so it is rejected before
        // anything is inserted.
        if (id == null) {
            throw new IllegalArgumentException(
                    "Cannot persist noncanonical AE magic refund key " + key);
        }
        long restored = grid.getStorageService().getInventory().insert(key, amount, Actionable.MODULATE, source);
        // The inserted count is clamped to 0..amount, so an out-of-range return cannot produce
        // negative or inflated debt.
        long remainder = amount - Math.max(0L, Math.min(amount, restored));
        if (remainder > 0L) {
            // addExact throws ArithmeticException instead of letting accumulated debt overflow.
            pending(tile).magic.merge(id, remainder, Math::addExact);
            tile.setChanged();
        }
    }

    /**
     * Returns true only when no debt is left afterwards, which is what lets tick go on to new
     * transfers.
     */
    private static boolean flushPending(BlockEntity tile, IGrid grid, IActionSource source) {
        PendingRefunds pending = PENDING.get(tile);
        if (pending == null || pending.isEmpty()) {
            return true;
        }
        MEStorage storage = grid.getStorageService().getInventory();
        // Iterates a copy because entries are removed or updated inside the loop.
        for (Map.Entry<ResourceLocation, Long> entry : List.copyOf(pending.magic.entrySet())) {
            AEKey key = MagicResourceKeys.key(entry.getKey());
            // An id that no longer maps to a key is left in place, and its entry keeps the debt
            // non-empty.
            if (key == null) {
                continue;
            }
            long requested = entry.getValue();
            long inserted = storage.insert(key, requested, Actionable.MODULATE, source);
            inserted = Math.max(0L, Math.min(requested, inserted));
            long remaining = requested - inserted;
            if (remaining == 0L) {
                pending.magic.remove(entry.getKey());
            } else {
                pending.magic.put(entry.getKey(), remaining);
            }
        }
        if (pending.ae > 0.0D) {
            // injectPower returns the part the grid could not hold, which becomes the new AE debt.
            pending.ae = Math.max(0.0D, grid.getEnergyService().injectPower(pending.ae, Actionable.MODULATE));
        }
        ExternalFeSource externalSource = externalFeSource;
        if (pending.fe > 0L && externalSource != null) {
            long refunded = Math.max(0L, Math.min(pending.fe, externalSource.refundFe(
                    grid, source, pending.fe)));
            pending.fe -= refunded;
        }
        // Marks the tile changed after every flush attempt, so partial progress is saved too.
        tile.setChanged();
        // The map entry is dropped only once every currency is settled.
        if (pending.isEmpty()) {
            PENDING.remove(tile);
            return true;
        }
        return false;
    }

    @Override
    public void onLoad(BlockEntity tile) {
        if (Ae2MachineResourceProvider.eligible(tile)
                && !MachineAeNodeOwnershipHooks.externallyOwned(tile)) {
            Ae2MachineResourceProvider.forTile((TileEntityMekanism) tile).onLoad();
        }
    }

    @Override
    public void onRemoved(BlockEntity tile) {
        // Removal only suspends the node; refund debt stays attached to the block entity.
        suspend(tile);
    }

    @Override
    public void onRevived(BlockEntity tile) {
        onLoad(tile);
    }

    @Override
    public void onOwnershipChanged(BlockEntity tile) {
        if (Ae2MachineResourceProvider.eligible(tile)
                && tile instanceof TileEntityMekanism machine) {
            Ae2MachineResourceProvider provider = Ae2MachineResourceProvider.existing(machine);
            // Only an already existing provider is reconciled; this hook never creates one.
            if (provider != null) {
                provider.reconcileOwnership();
            }
        }
        // Forget the node snapshot taken under the previous ownership.
        NODE_STATES.remove(tile);
    }

    @Override
    public void beforeExternalNodeCreate(BlockEntity tile, boolean active) {
        // Only an active external node creates a provider; otherwise an existing one is notified.
        if (Ae2MachineResourceProvider.eligible(tile)
                && tile instanceof TileEntityMekanism machine) {
            Ae2MachineResourceProvider provider = active
                    ? Ae2MachineResourceProvider.forTile(machine)
                    : Ae2MachineResourceProvider.existing(machine);
            if (provider != null) {
                provider.beforeExternalNodeCreate(active);
            }
        }
        // Dropping the snapshot makes connection report disconnected until the next tick observes
        // the new node.
        NODE_STATES.remove(tile);
    }

    @Override
    public void afterExternalNodeDestroy(BlockEntity tile) {
        if (Ae2MachineResourceProvider.eligible(tile)
                && tile instanceof TileEntityMekanism machine) {
            Ae2MachineResourceProvider provider = Ae2MachineResourceProvider.existing(machine);
            if (provider != null) {
                provider.afterExternalNodeDestroy();
            }
        }
        NODE_STATES.remove(tile);
    }

    @Override
    public void onChunkUnloaded(BlockEntity tile) {
        suspend(tile);
    }

    /**
     * Shared by removal and chunk unload: it drops the snapshot and suspends an existing provider
     * without deleting it.
     */
    private static void suspend(BlockEntity tile) {
        NODE_STATES.remove(tile);
        if (tile instanceof TileEntityMekanism machine) {
            Ae2MachineResourceProvider provider = Ae2MachineResourceProvider.existing(machine);
            if (provider != null) {
                provider.suspendNode();
            }
        }
    }

    @Override
    public void onBlockRemoved(BlockEntity tile) {
        NODE_STATES.remove(tile);
        // Debt is only logged here, and its entry is left for the weak map to release along with
        // the block entity.
        PendingRefunds pending = PENDING.get(tile);
        if (pending != null && !pending.isEmpty()) {
            MekanismMagic.LOGGER.warn(
                    "AE resource refund debt follows removed machine {} at {}: {}",
                    tile.getType(), tile.getBlockPos(), pending);
        }
        if (tile instanceof TileEntityMekanism machine) {
            // The provider is removed for good, unlike suspend, which keeps it.
            Ae2MachineResourceProvider.remove(machine);
        }
    }

    @Override
    public void save(BlockEntity tile, CompoundTag tag, HolderLookup.Provider provider) {
        // Output access state and provider ownership are saved before refund debt, whether or not
        // any debt exists.
        Ae2MachineOutputAccess.save(tile, tag, provider);
        if (tile instanceof TileEntityMekanism machine) {
            Ae2MachineResourceProvider ownership = Ae2MachineResourceProvider.existing(machine);
            if (ownership != null) {
                ownership.save(tag);
            }
        }
        PendingRefunds pending = PENDING.get(tile);
        // No tag is written when nothing is owed, so load then treats the machine as debt-free.
        if (pending == null || pending.isEmpty()) {
            return;
        }
        CompoundTag state = new CompoundTag();
        state.putDouble("ae", pending.ae);
        state.putLong("fe", pending.fe);
        ListTag magic = new ListTag();
        pending.magic.forEach((id, amount) -> {
            CompoundTag resource = new CompoundTag();
            resource.putString("id", id.toString());
            resource.putLong("amount", amount);
            magic.add(resource);
        });
        state.put("magic", magic);
        tag.put(PENDING_TAG, state);
    }

    @Override
    public void load(BlockEntity tile, CompoundTag tag, HolderLookup.Provider provider) {
        Ae2MachineOutputAccess.load(tile, tag, provider);
        if (Ae2MachineResourceProvider.eligible(tile)) {
            Ae2MachineResourceProvider.forTile((TileEntityMekanism) tile).load(tag);
        }
        // Cleared before the tag check, so loading a tag without debt also erases stale in-memory
        // debt.
        PENDING.remove(tile);
        if (!tag.contains(PENDING_TAG, Tag.TAG_COMPOUND)) {
            return;
        }
        CompoundTag state = tag.getCompound(PENDING_TAG);
        PendingRefunds pending = new PendingRefunds();
        double storedAe = state.getDouble("ae");
        // Non-finite or negative AE and negative FE from the tag are read as zero.
        pending.ae = Double.isFinite(storedAe) ? Math.max(0.0D, storedAe) : 0.0D;
        pending.fe = Math.max(0L, state.getLong("fe"));
        for (Tag raw : state.getList("magic", Tag.TAG_COMPOUND)) {
            CompoundTag resource = (CompoundTag) raw;
            // Entries with an unparsable id or a non-positive amount are skipped; repeated ids are
            // summed and saturate at Long.MAX_VALUE instead of throwing.
            ResourceLocation id = ResourceLocation.tryParse(resource.getString("id"));
            long amount = Math.max(0L, resource.getLong("amount"));
            if (id != null && amount > 0L) {
                pending.magic.merge(id, amount,
                        (oldAmount, nextAmount) -> oldAmount > Long.MAX_VALUE - nextAmount
                                ? Long.MAX_VALUE : oldAmount + nextAmount);
            }
        }
        // Stored only when something is owed, matching what save writes.
        if (!pending.isEmpty()) {
            PENDING.put(tile, pending);
        }
    }
}
