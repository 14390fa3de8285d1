/*
 * Registers one block, block item and Mekanism tile type per magic source pipe tier, all under the
 * same name, and keeps the tile types so other integrations can reach every pipe. Registration
 * runs at most once and binds the three deferred registers to the given mod bus. Each tile factory
 * builds the Ars Nouveau pipe tile when that mod is loaded and the plain pipe tile otherwise, and
 * every tile ticks on the server. The nested block handles configurator clicks and builds its tile
 * from the tile type registered under its own id.
 */
package com.example.mekanismmagic.integration.common.network;

import com.example.mekanismmagic.integration.ModCompatibility;
import com.example.mekanismmagic.integration.arsnouveau.ArsMagicSourcePipeBlockEntity;
import com.example.mekanismmagic.integration.arsnouveau.MagicSourcePipeBlockEntity;
import com.example.mekanismmagic.integration.arsnouveau.MagicSourcePipeTier;

import java.util.ArrayList;
import java.util.List;

import mekanism.common.item.ItemConfigurator;
import mekanism.common.registration.impl.BlockRegistryObject;
import mekanism.common.registration.impl.TileEntityTypeDeferredRegister;
import mekanism.common.registration.impl.TileEntityTypeRegistryObject;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** The tile types of the magic source pipe tiers, for integrations that attach capabilities to every pipe. */
public final class MagicPipeRegistries {
    /**
     * Filled during register(), one entry per tier in tier order, and read through allTiles().
     */
    private static final List<TileEntityTypeRegistryObject<? extends MagicSourcePipeBlockEntity>> TILES = new ArrayList<>();

    private static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(Registries.BLOCK, "mekanism_magic");
    private static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("mekanism_magic");
    private static final TileEntityTypeDeferredRegister TILE_TYPES = new TileEntityTypeDeferredRegister("mekanism_magic");
    /**
     * Guarded by the class lock of the synchronized register() and set before any registration, so
     * a second call returns at once.
     */
    private static boolean registered;

    private MagicPipeRegistries() {
    }

    /**
     * The pipe registration: block, item and tile type {@code <tier>_magic_source_pipe} per tier,
     * once, on the mod bus. With Ars Nouveau loaded the tiles are also Ars source tiles.
     */
    public static synchronized void register(IEventBus modBus) {
        if (registered) {
            return;
        }
        registered = true;
        for (MagicSourcePipeTier tier : MagicSourcePipeTier.values()) {
            // Block, item and tile type all share this name, which is what lets PipeBlock find its
            // tile type from its own block key.
            String name = tier.lowerName() + "_magic_source_pipe";
            DeferredHolder<Block, PipeBlock> block = BLOCKS.register(name, () -> new PipeBlock(
                    BlockBehaviour.Properties.of().strength(1.0F).noOcclusion()));
            DeferredHolder<Item, PipeItem> item = ITEMS.register(name, () -> {
                PipeItem pipeItem = new PipeItem(block.get(), tier);
                Block.registerBlockItem(pipeItem);
                return pipeItem;
            });
            // The factory checks whether Ars Nouveau is loaded each time it creates a tile, not
            // once at registration.
            TILES.add(TILE_TYPES.mekBuilder(new BlockRegistryObject<>(block, item),
                            (pos, state) -> ModCompatibility.arsNouveauLoaded()
                                    ? new ArsMagicSourcePipeBlockEntity(block.get().builtInRegistryHolder(), pos, state)
                                    : new MagicSourcePipeBlockEntity(block.get().builtInRegistryHolder(), pos, state))
                    .serverTicker((level, pos, state, tile) -> tile.tickServer())
                    .build());
        }
        // Bound to the mod bus after every tier is queued; the queued suppliers run later, when
        // the registry events fire.
        BLOCKS.register(modBus);
        ITEMS.register(modBus);
        TILE_TYPES.register(modBus);
    }

    /**
     * A pipe block; its tile type has the block's id. A configurator click steps the clicked side's
     * mode on (NORMAL, PUSH, PULL, NONE), as on Mekanism's transmitters.
     */
    private static final class PipeBlock extends Block implements EntityBlock {
        private PipeBlock(BlockBehaviour.Properties properties) {
            super(properties);
        }

        @Override
        protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                Player player, InteractionHand hand, BlockHitResult hit) {
            // Any item other than a configurator, or a tile that is not a pipe, leaves the click
            // to the default block handling.
            if (!(stack.getItem() instanceof ItemConfigurator)
                    || !(level.getBlockEntity(pos) instanceof MagicSourcePipeBlockEntity pipe)) {
                return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
            }
            // The mode changes on the server only, but both sides return SUCCESS so the click is
            // consumed.
            if (!level.isClientSide()) {
                Direction side = clickedSide(hit);
                pipe.getTransmitter().setConnectionTypeRaw(side, pipe.getTransmitter().getConnectionTypeRaw(side).getNext());
            }
            return ItemInteractionResult.SUCCESS;
        }

        /**
         * The side a click picks: the side whose arm is under the cursor (the outer 5/16 of the
         * clicked face towards it), else the clicked face, so sides against a block can be set too.
         */
        private static Direction clickedSide(BlockHitResult hit) {
            for (Direction side : Direction.values()) {
                // The hit point's offset from the block centre along this side's axis. A hit at
                // local x 0.9 gives 0.4 for EAST and -0.4 for WEST.
                double offset = (hit.getLocation().x - hit.getBlockPos().getX() - 0.5) * side.getStepX()
                        + (hit.getLocation().y - hit.getBlockPos().getY() - 0.5) * side.getStepY()
                        + (hit.getLocation().z - hit.getBlockPos().getZ() - 0.5) * side.getStepZ();
                // Past 3/16 from the centre is the outer 5/16 towards that side. The clicked face
                // is skipped, since every hit on it lies 0.5 along its own axis. A hit on the UP
                // face at local x 0.9 picks EAST; at x 0.5, z 0.5 no side passes and UP is
                // returned. Where two arms qualify, the first in Direction order wins.
                if (offset > 3.0 / 16.0 && side != hit.getDirection()) return side;
            }
            return hit.getDirection();
        }

        @Override
        public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
            // Finds the tile type registered under this block's own id, the name register() gave
            // all three.
            return BuiltInRegistries.BLOCK_ENTITY_TYPE.get(BuiltInRegistries.BLOCK.getKey(this)).create(pos, state);
        }
    }

    /** The pipe's item; its tooltip lists what each resource extension says about the tier. */
    private static final class PipeItem extends BlockItem {
        private final MagicSourcePipeTier tier;

        private PipeItem(Block block, MagicSourcePipeTier tier) {
            super(block, new Item.Properties());
            this.tier = tier;
        }

        @Override
        public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
            // Only the tier decides the added lines; stack, context and flag are not used.
            MagicPipeResourceHooks.appendTooltip(tier, tooltip);
        }
    }

    public static Iterable<TileEntityTypeRegistryObject<? extends MagicSourcePipeBlockEntity>> allTiles() {
        // An immutable copy that holds only the tiers registered so far.
        return List.copyOf(TILES);
    }
}
