// Stand-in for Minecraft's Level: only the members this mod calls.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.capabilities.BlockCapability;

/** A level of blocks and block entities kept in maps; no chunks, no lighting. */
public class Level {
    public static final ResourceKey<Registry<Level>> DIMENSION_REGISTRY =
            ResourceKey.createRegistryKey(ResourceLocation.withDefaultNamespace("dimension"));
    public static final ResourceKey<Level> OVERWORLD =
            ResourceKey.create(DIMENSION_REGISTRY, ResourceLocation.withDefaultNamespace("overworld"));

    public final boolean isClientSide;
    public final RandomSource random = RandomSource.create();
    private final ResourceKey<Level> dimension;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    private final java.util.Set<BlockPos> poweredBlocks = new java.util.HashSet<>();
    protected long gameTime;

    public Level(boolean clientSide, ResourceKey<Level> dimension) {
        this.isClientSide = clientSide;
        this.dimension = dimension;
    }

    public RandomSource getRandom() {
        return random;
    }

    public boolean isClientSide() {
        return isClientSide;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public long getGameTime() {
        return gameTime;
    }

    public MinecraftServer getServer() {
        // Always null here, so the two lookups below fall back to new objects; a server level in
        // Minecraft returns its server.
        return null;
    }

    public RecipeManager getRecipeManager() {
        // Each call here makes a new, empty manager, so recipes added to one are not seen by the
        // next call.
        return getServer() == null ? new RecipeManager() : getServer().getRecipeManager();
    }

    public RegistryAccess registryAccess() {
        return getServer() == null ? new RegistryAccess() : getServer().registryAccess();
    }

    public BlockState getBlockState(BlockPos pos) {
        return blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState());
    }

    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos);
    }

    public boolean hasChunkAt(BlockPos pos) {
        // Always true here; Minecraft checks that the chunk at pos is loaded.
        return true;
    }

    /**
     * Puts the state at pos. The block entity there is removed; an entity block gets a new one,
     * which is loaded.
     */
    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        // Always returns true and sends no neighbour or client updates, and it replaces the block
        // entity even when the block stays the same. Minecraft returns false when the state is
        // unchanged and keeps the block entity while the block is the same.
        BlockState oldState = getBlockState(pos);
        if (oldState.getBlock() != state.getBlock()) {
            oldState.getBlock().onRemove(oldState, this, pos, state, false);
        }
        BlockEntity old = blockEntities.remove(pos);
        if (old != null) {
            old.setRemoved();
        }
        if (state.isAir()) {
            blocks.remove(pos);
            return true;
        }
        blocks.put(pos, state);
        if (state.getBlock() instanceof EntityBlock entityBlock) {
            BlockEntity blockEntity = entityBlock.newBlockEntity(pos, state);
            if (blockEntity != null) {
                setBlockEntity(blockEntity);
                blockEntity.onLoad();
            }
        }
        return true;
    }

    public boolean removeBlock(BlockPos pos, boolean moving) {
        return setBlockAndUpdate(pos, Blocks.AIR.defaultBlockState());
    }

    public void setBlockEntity(BlockEntity blockEntity) {
        blockEntity.setLevel(this);
        blockEntity.clearRemoved();
        blockEntities.put(blockEntity.getBlockPos(), blockEntity);
    }

    /**
     * Does nothing here; Minecraft marks the chunk at pos as needing a save.
     */
    public void blockEntityChanged(BlockPos pos) {
    }

    /** Redstone: positions that give off a signal, as a redstone block does. */
    public void setPowered(BlockPos pos, boolean powered) {
        if (powered) {
            poweredBlocks.add(pos.immutable());
        } else {
            poweredBlocks.remove(pos);
        }
    }

    /** True when a neighbour of pos gives off a signal. */
    public boolean hasNeighborSignal(BlockPos pos) {
        for (net.minecraft.core.Direction side : net.minecraft.core.Direction.values()) {
            if (poweredBlocks.contains(pos.relative(side))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Does nothing here; NeoForge drops the capability caches for pos.
     */
    public void invalidateCapabilities(BlockPos pos) {
    }

    public <T, C> T getCapability(BlockCapability<T, C> capability, BlockPos pos, C context) {
        return capability.getCapability(this, pos, getBlockState(pos), getBlockEntity(pos), context);
    }

    public <T, C> T getCapability(BlockCapability<T, C> capability, BlockPos pos, BlockState state,
            BlockEntity blockEntity, C context) {
        return capability.getCapability(this, pos, state, blockEntity, context);
    }

    /** One game tick: every block entity whose type has a server ticker runs it. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void tick() {
        gameTime++;
        if (isClientSide) {
            return;
        }
        List<BlockEntity> ticking = new ArrayList<>(blockEntities.values());
        for (BlockEntity blockEntity : ticking) {
            BlockEntityTicker ticker = blockEntity.getType().serverTicker();
            if (ticker != null && !blockEntity.isRemoved()) {
                ticker.tick(this, blockEntity.getBlockPos(), blockEntity.getBlockState(), blockEntity);
            }
        }
    }
}
