/*
 * Gives each machine that opts into direct network output its own in-world AE grid node, kept in a
 * weak map from block entity to provider. LIFECYCLE_HOOK creates the provider and its node on the
 * machine's first tick after a load or revival. It destroys the node when the chunk unloads and
 * drops the provider when the machine is removed. HOOK receives each output stack, inserts it into
 * that node's grid while paying AE energy, and hands back whatever did not fit. AE can also cause
 * the node to be created lazily by asking for it through getGridNode or getActionableNode.
 */
package com.example.mekanismmagic.integration.ae2;

import appeng.api.config.Actionable;
import appeng.api.features.IPlayerRegistry;
import appeng.api.networking.GridFlags;
import appeng.api.networking.GridHelper;
import appeng.api.networking.IGrid;
import appeng.api.networking.IGridNode;
import appeng.api.networking.IGridNodeListener;
import appeng.api.networking.IInWorldGridNodeHost;
import appeng.api.networking.IManagedGridNode;
import appeng.api.networking.security.IActionHost;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEItemKey;
import appeng.api.storage.StorageHelper;

import com.example.mekanismmagic.api.IMekanismMagicAutomation;
import com.example.mekanismmagic.blockentity.NativeDimensionMinerBlockEntity;
import com.example.mekanismmagic.integration.common.network.MachineAeResourceHooks;
import com.example.mekanismmagic.integration.common.network.MachineDirectOutputHooks;
import com.example.mekanismmagic.integration.common.network.MachineNetworkLifecycleHooks;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Map;
import java.util.WeakHashMap;

import mekanism.common.tile.base.TileEntityMekanism;

import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * The machine's own AE node (tag name mekanism_magic_direct_ae) for machines that hand their output
 * straight to the network (mekanismMagicSupportsDirectNetworkOutput). HOOK inserts output into the
 * node's grid; LIFECYCLE_HOOK builds and drops the node with the machine.
 */
public final class Ae2DirectOutputProvider implements IInWorldGridNodeHost, IActionHost {
    /**
     * Tag name that AE uses for this node's data on the machine, so it is kept apart from any
     * other node the machine hosts.
     */
    private static final String NODE_TAG = "mekanism_magic_direct_ae";
    /** Weak keys let unloaded machines be collected; the provider holds its tile only weakly. */
    private static final Map<BlockEntity, Ae2DirectOutputProvider> INSTANCES =
            Collections.synchronizedMap(new WeakHashMap<>());

    static final MachineNetworkLifecycleHooks.Hook LIFECYCLE_HOOK = new MachineNetworkLifecycleHooks.Hook() {
        @Override
        public void onLoad(BlockEntity tile) {
            // Machines that do not opt in get no provider from this hook, so HOOK finds none for
            // them.
            if (supports(tile)) {
                // The node is built on the machine's first tick, not while it loads.
                GridHelper.onFirstTick(tile, loaded -> provider(loaded).createNodeIfNeeded());
            }
        }

        @Override
        public void onRevived(BlockEntity tile) {
            // A revived machine goes through the same first-tick node creation as a freshly loaded
            // one.
            onLoad(tile);
        }

        @Override
        public void onChunkUnloaded(BlockEntity tile) {
            // get leaves the entry in the map and only the node is destroyed; the weak key lets
            // the entry go once the tile itself is collected.
            Ae2DirectOutputProvider provider = INSTANCES.get(tile);
            if (provider != null) {
                provider.node.destroy();
            }
        }

        @Override
        public void onRemoved(BlockEntity tile) {
            // remove drops the provider and returns it in one step, so its node can be destroyed
            // as the machine goes away.
            Ae2DirectOutputProvider provider = INSTANCES.remove(tile);
            if (provider != null) {
                provider.node.destroy();
            }
        }
    };

    /** Inserts the whole stack or part of it into the machine's grid; returns what is left. */
    static final MachineDirectOutputHooks.Hook HOOK = (machine, stack, action) -> {
        // HOOK only looks providers up and never creates one, so before a machine's first tick
        // every stack comes back unchanged.
        Ae2DirectOutputProvider provider = supports(machine) ? INSTANCES.get(machine) : null;
        // The item output toggle in the machine's AE resource settings must also be on; an empty
        // stack is returned as is.
        if (provider == null || stack.isEmpty()
                || !MachineAeResourceHooks.isOutputEnabled(machine, MachineAeResourceHooks.OUTPUT_ITEMS)) {
            return stack;
        }
        // Asking for the node may create it at this point; a node that is not active is treated as
        // having no grid, and the whole stack is returned.
        IGridNode node = provider.getActionableNode();
        IGrid grid = node == null || !node.isActive() ? null : node.getGrid();
        AEItemKey key = AEItemKey.of(stack);
        if (grid == null || key == null) {
            return stack;
        }
        // poweredInsert charges AE energy for what it moves; with SIMULATE it only reports what
        // would fit, so callers can probe with the same hook before they commit.
        long inserted = StorageHelper.poweredInsert(grid.getEnergyService(), grid.getStorageService().getInventory(),
                key, stack.getCount(), IActionSource.ofMachine(provider),
                action.execute() ? Actionable.MODULATE : Actionable.SIMULATE);
        // Example: with 64 items and 40 inserted, a new copy of 24 is returned; with 64 or more
        // inserted, EMPTY is returned. The input stack itself is never shrunk.
        return inserted >= stack.getCount() ? ItemStack.EMPTY
                : stack.copyWithCount(stack.getCount() - (int) Math.max(0, inserted));
    };

    /**
     * A weak reference, because a map value that held its tile strongly would keep its own weak
     * key alive and stop the entry from ever being dropped.
     */
    private final WeakReference<BlockEntity> tileReference;
    private final IManagedGridNode node;

    private Ae2DirectOutputProvider(BlockEntity tile) {
        tileReference = new WeakReference<>(tile);
        // The node needs a channel, connects on all six sides, draws 1 AE per tick while idle and
        // shows in AE as the machine's block.
        node = GridHelper.createManagedNode(this, new Listener())
                .setInWorldNode(true)
                .setTagName(NODE_TAG)
                .setFlags(GridFlags.REQUIRE_CHANNEL)
                .setExposedOnSides(EnumSet.allOf(Direction.class))
                .setIdlePowerUsage(1)
                .setVisualRepresentation(AEItemKey.of(new ItemStack(tile.getBlockState().getBlock())));
    }

    /**
     * Entry point for the miner's block entity. Unlike the hooks, it skips the supports check and
     * always creates a provider.
     */
    public static IInWorldGridNodeHost forTile(NativeDimensionMinerBlockEntity tile) {
        return provider(tile);
    }

    private static Ae2DirectOutputProvider provider(BlockEntity tile) {
        // computeIfAbsent on the synchronized map keeps exactly one provider per tile, even with
        // concurrent callers.
        return INSTANCES.computeIfAbsent(tile, Ae2DirectOutputProvider::new);
    }

    private static boolean supports(BlockEntity tile) {
        return tile instanceof IMekanismMagicAutomation machine && machine.mekanismMagicSupportsDirectNetworkOutput();
    }

    private void createNodeIfNeeded() {
        BlockEntity tile = tileReference.get();
        // Only a live machine in a server level gets a node.
        if (tile == null || tile.isRemoved() || !(tile.getLevel() instanceof ServerLevel level) || node.isReady()) {
            return;
        }
        // Only Mekanism tiles with an owner get an owning player. The UUID is mapped to AE's
        // player id, and the owner is set before the node is created.
        if (tile instanceof TileEntityMekanism machine && machine.getOwnerUUID() != null) {
            node.setOwningPlayerId(IPlayerRegistry.getMapping(level).getPlayerId(machine.getOwnerUUID()));
        }
        node.create(level, tile.getBlockPos());
    }

    @Override
    public IGridNode getGridNode(Direction direction) {
        createNodeIfNeeded();
        // Null while the node could not be created, for example on the client or after the tile
        // was removed; callers such as HOOK must check for this.
        return node.getNode();
    }

    @Override
    public IGridNode getActionableNode() {
        createNodeIfNeeded();
        return node.getNode();
    }

    private static final class Listener implements IGridNodeListener<Ae2DirectOutputProvider> {
        @Override
        public void onSaveChanges(Ae2DirectOutputProvider owner, IGridNode gridNode) {
            // The tile may already have been collected, in which case nothing is marked; otherwise
            // the tile is marked changed so the node's data gets saved with it.
            BlockEntity tile = owner.tileReference.get();
            if (tile != null) {
                tile.setChanged();
            }
        }
    }
}
