/*
 * Hosts one magic source pipe in the world. It builds the transmitter with the tier named by its
 * block id, forwards server ticks, save tags and client-sync tags to it, and answers Source
 * queries with the pipe's network buffer or its own. Removal or chunk unload takes the pipe out of
 * its network, so its share of the buffer is kept in its save.
 */
package com.example.mekanismmagic.integration.arsnouveau;

import mekanism.common.tile.base.TileEntityUpdateable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The tile of a magic source pipe. Its tier and tile type follow from its block, whose id is
 * {@code <tier>_magic_source_pipe}. It exposes its network's Source through the members of Ars
 * Nouveau's source tile, which {@link ArsMagicSourcePipeBlockEntity} declares it to be.
 */
public class MagicSourcePipeBlockEntity extends TileEntityUpdateable {
    private final MagicSourceTransmitter transmitter;
    private boolean forceUpdate;

    public MagicSourcePipeBlockEntity(Holder<Block> block, BlockPos position, BlockState state) {
        // The tile type is looked up under the block's own id, so each pipe block needs a tile
        // type registered with the same id.
        super(BuiltInRegistries.BLOCK_ENTITY_TYPE.get(BuiltInRegistries.BLOCK.getKey(block.value())), position, state);
        transmitter = new MagicSourceTransmitter(this, tierOf(BuiltInRegistries.BLOCK.getKey(block.value())));
    }

    private static MagicSourcePipeTier tierOf(ResourceLocation blockId) {
        for (MagicSourcePipeTier tier : MagicSourcePipeTier.values()) {
            // Example: a block with path elite_magic_source_pipe gives ELITE; the namespace is not
            // checked, and any other path throws.
            if (blockId.getPath().equals(tier.lowerName() + "_magic_source_pipe")) return tier;
        }
        throw new IllegalArgumentException("Not a magic source pipe: " + blockId);
    }

    public MagicSourceTransmitter getTransmitter() {
        return transmitter;
    }

    /** Server tick: redstone, network forming and ticking, the resource extensions. */
    public void tickServer() {
        transmitter.tickServer();
        // The update packet is sent after the transmitter tick, so it carries the state that tick
        // produced.
        if (forceUpdate) {
            forceUpdate = false;
            sendUpdatePacket();
        }
    }

    /** A neighbour changed: the pipe's state is sent again on its next tick. */
    public void setForceUpdate() {
        forceUpdate = true;
    }

    public void invalidateCapabilities() {
        if (level != null) level.invalidateCapabilities(worldPosition);
    }

    public void markForSave() {
        setChanged();
    }

    @Override
    public void setRemoved() {
        // Leaving first hands every member its share and rejoins the rest before the tile is gone.
        MagicSourceNetwork.leave(transmitter);
        super.setRemoved();
    }

    @Override
    public void onChunkUnloaded() {
        MagicSourceNetwork.leave(transmitter);
        super.onChunkUnloaded();
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // The transmitter writes the side modes and this pipe's Source share alongside the base
        // tile data.
        transmitter.write(registries, tag);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        transmitter.read(registries, tag);
    }

    @Override
    public CompoundTag getReducedUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = super.getReducedUpdateTag(registries);
        transmitter.writeUpdateTag(tag);
        return tag;
    }

    @Override
    public void handleUpdateTag(CompoundTag tag, HolderLookup.Provider registries) {
        transmitter.readUpdateTag(tag);
    }

    public int getSource() {
        return transmitter.source();
    }

    public int getMaxSource() {
        return transmitter.maxSource();
    }

    /** Stores up to the free room and returns the new amount. */
    public int addSource(int source) {
        // The amount actually stored is dropped; callers compare new totals, as
        // SourceTransfer.give does.
        transmitter.insertSource(source);
        return getSource();
    }

    /** Takes up to the stored amount and returns the new amount. */
    public int removeSource(int source) {
        transmitter.extractSource(source);
        return getSource();
    }
}
