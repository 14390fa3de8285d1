/*
 * Gives each eligible machine tile its own AE2 in-world grid node, kept in a weak map keyed by
 * tile so that providers go away with their tiles. Capability registration offers a provider for
 * block entities in the mod's namespace, but answers null when the tile has a native node, has a
 * zero feature mask, or currently yields its node to an external owner.
 * MachineAeNodeOwnershipHooks and the before/after external-node callbacks drive
 * reconcileOwnership. When ownership moves elsewhere, it saves the node, destroys it and rebuilds
 * it unready; when ownership returns, the node is created again on the server. retainedNodeData
 * holds the node's NBT while it is not ready, so tile saves keep it.
 */
package com.example.mekanismmagic.integration.ae2;

import appeng.api.AECapabilities;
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
import appeng.api.util.AECableType;

import com.example.mekanismmagic.api.IMekanismMagicAutomation;
import com.example.mekanismmagic.integration.common.network.MachineAeNodeOwnershipHooks;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import mekanism.common.tile.base.TileEntityMekanism;

import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;

/** One owner-bound AE2 grid node per loaded machine tile without another native node. */
public final class Ae2MachineResourceProvider implements IInWorldGridNodeHost, IActionHost
{
	/**
	 * Hook set through registerOptionalCraftingService: attach runs on every node built by
	 * createNode, and tick is forwarded by tickOptionalCraftingService, doing nothing unless
	 * overridden.
	 */
	interface OptionalCraftingService
	{
		void attach(IManagedGridNode node, TileEntityMekanism tile, Ae2MachineResourceProvider provider);

		default void tick(final BlockEntity tile, final IGrid grid, final IActionSource actor) {}
	}

	/**
	 * Name of the sub-tag the managed node writes its data under; save, load, suspendNode and
	 * copyNodeData all look the data up by this key.
	 */
	private static final String NODE_TAG = "mekanism_magic_resource_ae";

	/** Machine ids that already expose their own AE2 node. */
	private static final Set<String> EXISTING_NATIVE_NODES = Set.of(
		"dimension_miner", "drygmy_simulator", "imbuement_processor");

	/**
	 * Weak keys let an unloaded tile and its provider be collected; the provider reaches its tile
	 * only through a WeakReference, so the value never keeps its own key alive.
	 */
	private static final Map<TileEntityMekanism, Ae2MachineResourceProvider> INSTANCES =
		Collections.synchronizedMap(new WeakHashMap<>());

	/**
	 * Volatile so a service registered on one thread is seen by createNode and the tick path; null
	 * means no crafting service.
	 */
	private static volatile OptionalCraftingService optionalCraftingService;

	private final WeakReference<TileEntityMekanism> tileReference;

	private IManagedGridNode node;

	/**
	 * Copy of the node's NBT sub-tag, used while the node is not ready so save can still write it;
	 * cleared once node.create succeeds.
	 */
	private CompoundTag retainedNodeData;

	/**
	 * While true, another owner hosts the AE node and both node getters return null.
	 */
	private boolean externallyOwned;

	/**
	 * Set by beforeExternalNodeCreate and cleared by afterExternalNodeDestroy; while set,
	 * ownership counts as external even if the hook no longer reports it.
	 */
	private boolean awaitingExternalDestroy;

	private Ae2MachineResourceProvider(final TileEntityMekanism tile)
	{
		tileReference = new WeakReference<>(tile);
		node = createNode(tile);
		externallyOwned = MachineAeNodeOwnershipHooks.externallyOwned(tile);
	}

	public static Ae2MachineResourceProvider forTile(final TileEntityMekanism tile)
	{
		// Returns the one shared provider per tile; on the first request this builds a provider
		// whose node is configured but not yet created in the world.
		return INSTANCES.computeIfAbsent(tile, Ae2MachineResourceProvider::new);
	}

	static Ae2MachineResourceProvider existing(final TileEntityMekanism tile)
	{
		return INSTANCES.get(tile);
	}

	/**
	 * Drops the provider and destroys its node; a tile with no provider does nothing.
	 */
	static void remove(final TileEntityMekanism tile)
	{
		final Ae2MachineResourceProvider provider = INSTANCES.remove(tile);
		if (provider != null)
		{
			provider.node.destroy();
		}
	}

	static void registerOptionalCraftingService(final OptionalCraftingService service)
	{
		optionalCraftingService = service;
	}

	static boolean hasExistingNativeNode(final BlockEntity tile)
	{
		return tile instanceof IMekanismMagicAutomation machine
			&& (machine.mekanismMagicSupportsDirectNetworkOutput()
				|| EXISTING_NATIVE_NODES.contains(machine.mekanismMagicMachineId().getPath()));
	}

	/**
	 * The class checks come first, so the cast in the capability lambda and the interface calls in
	 * hasExistingNativeNode only see matching tiles.
	 */
	static boolean eligible(final BlockEntity tile)
	{
		return tile instanceof TileEntityMekanism
			&& tile instanceof IMekanismMagicAutomation
			&& !hasExistingNativeNode(tile)
			&& Ae2MachineResourceAccess.featureMask(tile) != 0;
	}

	/**
	 * The type filter only knows ids, so per-instance checks (eligible, yielding) run inside the
	 * lambda at lookup time.
	 */
	static void registerCapabilities(final RegisterCapabilitiesEvent event)
	{
		for (final BlockEntityType<?> type : BuiltInRegistries.BLOCK_ENTITY_TYPE)
		{
			final ResourceLocation key = BuiltInRegistries.BLOCK_ENTITY_TYPE.getKey(type);
			if (key != null && "mekanism_magic".equals(key.getNamespace())
				&& !EXISTING_NATIVE_NODES.contains(key.getPath()))
			{
				registerType(event, type);
			}
		}
	}

	private static <T extends BlockEntity> void registerType(
		final RegisterCapabilitiesEvent event, final BlockEntityType<T> type)
	{
		event.registerBlockEntity(
			AECapabilities.IN_WORLD_GRID_NODE_HOST, type, (tile, side) ->
			{
				if (!eligible(tile))
				{
					return null;
				}
				final Ae2MachineResourceProvider provider = forTile((TileEntityMekanism) tile);
				// Null while yielding hides this host from AE2 lookups, so the machine never
				// exposes two nodes at once.
				return provider.isYielding() ? null : provider;
			});
	}

	private IManagedGridNode createNode(final TileEntityMekanism tile)
	{
		// The node is exposed on all six sides, needs a channel, has an idle power usage of 1 and
		// shows the machine's block as its icon.
		final IManagedGridNode configured = GridHelper.createManagedNode(this, new Listener())
			.setInWorldNode(true)
			.setTagName(NODE_TAG)
			.setFlags(GridFlags.REQUIRE_CHANNEL)
			.setExposedOnSides(EnumSet.allOf(Direction.class))
			.setIdlePowerUsage(1)
			.setVisualRepresentation(AEItemKey.of(new ItemStack(tile.getBlockState().getBlock())));
		// The volatile field is read once into a local so the null check and the call see the same
		// service.
		final OptionalCraftingService service = optionalCraftingService;
		if (service != null)
		{
			service.attach(configured, tile, this);
		}
		return configured;
	}

	private TileEntityMekanism tile()
	{
		return tileReference.get();
	}

	// ----------------------------------------------------------------------- IInWorldGridNodeHost
	@Override
	public IGridNode getGridNode(final Direction direction)
	{
		createNodeIfNeeded();
		// Each lookup may create the node lazily first; an externally owned machine reports no
		// node.
		return externallyOwned ? null : node.getNode();
	}

	// ------------------------------------------------------------------------- IActionHost
	@Override
	public IGridNode getActionableNode()
	{
		createNodeIfNeeded();
		return externallyOwned ? null : node.getNode();
	}

	/** Cables attach to the machine as smart cables. */
	public AECableType getCableConnectionType(final Direction direction)
	{
		return AECableType.SMART;
	}

	/**
	 * Ownership is recomputed from the hook or a pending external destroy; work happens only on a
	 * change, and capabilities are invalidated so cached lookups see the provider appear or
	 * vanish.
	 */
	void reconcileOwnership()
	{
		final TileEntityMekanism tile = tile();
		if (tile == null || tile.isRemoved())
		{
			return;
		}
		final boolean nowOwned = MachineAeNodeOwnershipHooks.externallyOwned(tile)
			|| awaitingExternalDestroy;
		if (nowOwned == externallyOwned)
		{
			return;
		}
		externallyOwned = nowOwned;
		if (nowOwned)
		{
			suspendNode();
		}
		else
		{
			createNodeIfNeeded();
		}
		tile.invalidateCapabilities();
	}

	boolean isYielding()
	{
		final TileEntityMekanism tile = tile();
		return awaitingExternalDestroy || externallyOwned
			|| (tile != null && MachineAeNodeOwnershipHooks.externallyOwned(tile));
	}

	/**
	 * If an external node is becoming active for a tile the hook marks as owned, the flag holds
	 * ownership external until afterExternalNodeDestroy clears it.
	 */
	void beforeExternalNodeCreate(final boolean active)
	{
		final TileEntityMekanism tile = tile();
		if (active && tile != null && MachineAeNodeOwnershipHooks.externallyOwned(tile))
		{
			awaitingExternalDestroy = true;
		}
		reconcileOwnership();
	}

	void afterExternalNodeDestroy()
	{
		awaitingExternalDestroy = false;
		reconcileOwnership();
	}

	/**
	 * Runs only for a live tile in a server level; reconciling first ensures a node is never
	 * created while ownership is external.
	 */
	private void createNodeIfNeeded()
	{
		final TileEntityMekanism tile = tile();
		if (tile == null || tile.isRemoved() || !(tile.getLevel() instanceof ServerLevel level))
		{
			return;
		}
		reconcileOwnership();
		if (externallyOwned || node.isReady())
		{
			return;
		}
		if (tile.getOwnerUUID() != null)
		{
			// The tile's owner UUID is mapped to an AE2 player id; a tile with no owner gets a
			// node with no owning player.
			node.setOwningPlayerId(IPlayerRegistry.getMapping(level).getPlayerId(tile.getOwnerUUID()));
		}
		node.create(level, tile.getBlockPos());
		retainedNodeData = null;
	}

	void onLoad()
	{
		final TileEntityMekanism tile = tile();
		if (tile != null && !tile.isRemoved())
		{
			// Creation waits for the tile's first tick instead of happening during load.
			GridHelper.onFirstTick(tile, ignored -> createNodeIfNeeded());
		}
	}

	/**
	 * With no live tile, the node is only destroyed; otherwise the data is saved, the node
	 * replaced with a fresh unready one, and the saved data loaded into it.
	 */
	void suspendNode()
	{
		final TileEntityMekanism tile = tile();
		if (tile == null)
		{
			node.destroy();
			return;
		}
		final CompoundTag saved = new CompoundTag();
		node.saveToNBT(saved);
		// Retained data is replaced only when the node actually wrote its tag, so an earlier copy
		// survives a node that wrote nothing.
		if (saved.contains(NODE_TAG))
		{
			retainedNodeData = copyNodeData(saved);
		}
		node.destroy();
		node = createNode(tile);
		if (retainedNodeData != null)
		{
			node.loadFromNBT(retainedNodeData);
		}
	}

	/**
	 * A ready node writes itself; otherwise the retained copy is written, so a suspended or
	 * not-yet-created node keeps its data across tile saves.
	 */
	void save(final CompoundTag tag)
	{
		if (node.isReady())
		{
			node.saveToNBT(tag);
		}
		else if (retainedNodeData != null)
		{
			tag.put(NODE_TAG, retainedNodeData.getCompound(NODE_TAG).copy());
		}
	}

	void load(final CompoundTag tag)
	{
		// A copy is kept as well, so save can write the data back before the node is created.
		retainedNodeData = copyNodeData(tag);
		node.loadFromNBT(tag);
	}

	/**
	 * Returns a new tag holding only a copy of the NODE_TAG sub-tag, or null when the source is
	 * null or lacks it.
	 */
	private static CompoundTag copyNodeData(final CompoundTag source)
	{
		if (source == null || !source.contains(NODE_TAG))
		{
			return null;
		}
		final CompoundTag result = new CompoundTag();
		result.put(NODE_TAG, source.getCompound(NODE_TAG).copy());
		return result;
	}

	/**
	 * Needs internal ownership, a created node, a grid, and at least one connection.
	 */
	boolean connected()
	{
		final IGridNode current = node.getNode();
		return !externallyOwned && current != null
			&& current.getGrid() != null
			&& !current.getConnections().isEmpty();
	}

	boolean active()
	{
		return connected() && node.isActive();
	}

	static void tickOptionalCraftingService(
		final BlockEntity tile, final IGrid grid, final IActionSource actor)
	{
		final OptionalCraftingService service = optionalCraftingService;
		if (service != null)
		{
			service.tick(tile, grid, actor);
		}
	}

	private static final class Listener
		implements IGridNodeListener<Ae2MachineResourceProvider>
	{
		/**
		 * Marks the tile changed so node data changes are written with the tile.
		 */
		@Override
		public void onSaveChanges(final Ae2MachineResourceProvider owner, final IGridNode gridNode)
		{
			final TileEntityMekanism tile = owner.tile();
			if (tile != null)
			{
				tile.setChanged();
			}
		}

		@Override
		public void onStateChanged(final Ae2MachineResourceProvider owner,
			final IGridNode gridNode, final State state) {}

		@Override
		public void onGridChanged(final Ae2MachineResourceProvider owner, final IGridNode gridNode) {}
	}
}
