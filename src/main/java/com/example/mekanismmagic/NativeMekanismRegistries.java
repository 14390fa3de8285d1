/*
 * Declares the Mekanism-style registers and registry objects for the mod's dimension miner and its
 * four tiers of spirit factory, and attaches them to the mod bus through register. Machine types
 * are built first from suppliers of the tile types. Blocks are then created from those types, and
 * tile types last from the blocks. Every forward reference therefore goes through a lambda that is
 * only evaluated after class initialisation. spiritFactory chains each tier to the next tier's
 * block for in-place upgrading, and all four tiers share one menu type.
 */
package com.example.mekanismmagic;

import com.example.mekanismmagic.block.NativeMachineBlock;
import com.example.mekanismmagic.blockentity.NativeDimensionMinerBlockEntity;
import com.example.mekanismmagic.blockentity.NativeSpiritFactoryBlockEntity;
import com.example.mekanismmagic.container.NativeSpiritFactoryContainer;
import com.example.mekanismmagic.integration.occultism.SpiritFactoryRecipe;

import java.util.Locale;
import java.util.function.Supplier;

import mekanism.api.Upgrade;
import mekanism.api.text.ILangEntry;
import mekanism.common.block.attribute.AttributeTier;
import mekanism.common.block.attribute.AttributeUpgradeable;
import mekanism.common.content.blocktype.FactoryType;
import mekanism.common.content.blocktype.Machine;
import mekanism.common.content.blocktype.Machine.FactoryMachine;
import mekanism.common.content.blocktype.Machine.MachineBuilder;
import mekanism.common.lib.transmitter.TransmissionType;
import mekanism.common.registration.impl.BlockDeferredRegister;
import mekanism.common.registration.impl.BlockRegistryObject;
import mekanism.common.registration.impl.ContainerTypeDeferredRegister;
import mekanism.common.registration.impl.ContainerTypeRegistryObject;
import mekanism.common.registration.impl.TileEntityTypeDeferredRegister;
import mekanism.common.registration.impl.TileEntityTypeRegistryObject;
import mekanism.common.tier.FactoryTier;
import mekanism.common.tile.base.TileEntityMekanism;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.bus.api.IEventBus;

/**
 * The registers of the mod's own machines that belong to no integration (dimension miner,
 * spirit factories), all in the mekanism_magic namespace. Static fields are
 * initialised in the order they are written, so later ones are reached through suppliers.
 */
public final class NativeMekanismRegistries {
    /**
     * One register each for blocks with their items, tile types and menu types, all under the
     * mekanism_magic namespace. They must be attached by register before the bus fires registry
     * events.
     */
    public static final BlockDeferredRegister BLOCKS = new BlockDeferredRegister(MekanismMagic.MODID);
    public static final TileEntityTypeDeferredRegister TILES = new TileEntityTypeDeferredRegister(MekanismMagic.MODID);
    public static final ContainerTypeDeferredRegister CONTAINERS = new ContainerTypeDeferredRegister(MekanismMagic.MODID);

    /** Shared by the four spirit factory tiers. */
    public static final ContainerTypeRegistryObject<NativeSpiritFactoryContainer> SPIRIT_FACTORY_CONTAINER =
            CONTAINERS.register("spirit_factory", NativeSpiritFactoryBlockEntity.class, NativeSpiritFactoryContainer::new);

    /**
     * The tile type is named through a supplier because DIMENSION_MINER_TILE is declared further
     * down and would still be null if read here.
     */
    public static final Machine<NativeDimensionMinerBlockEntity> DIMENSION_MINER_TYPE =
            MachineBuilder.createMachine(() -> NativeMekanismRegistries.DIMENSION_MINER_TILE, description("dimension_miner"))
                    .build();
    /**
     * Each tier's third argument is the block of the next tier, which becomes its upgrade target:
     * basic leads to advanced, advanced to elite, and elite to ultimate.
     */
    public static final FactoryMachine<NativeSpiritFactoryBlockEntity> BASIC_SPIRIT_FACTORY_TYPE =
            spiritFactory(FactoryTier.BASIC, () -> NativeMekanismRegistries.BASIC_SPIRIT_FACTORY_TILE,
                    () -> NativeMekanismRegistries.ADVANCED_SPIRIT_FACTORY_BLOCK);
    public static final FactoryMachine<NativeSpiritFactoryBlockEntity> ADVANCED_SPIRIT_FACTORY_TYPE =
            spiritFactory(FactoryTier.ADVANCED, () -> NativeMekanismRegistries.ADVANCED_SPIRIT_FACTORY_TILE,
                    () -> NativeMekanismRegistries.ELITE_SPIRIT_FACTORY_BLOCK);
    public static final FactoryMachine<NativeSpiritFactoryBlockEntity> ELITE_SPIRIT_FACTORY_TYPE =
            spiritFactory(FactoryTier.ELITE, () -> NativeMekanismRegistries.ELITE_SPIRIT_FACTORY_TILE,
                    () -> NativeMekanismRegistries.ULTIMATE_SPIRIT_FACTORY_BLOCK);
    /**
     * Passing null as the next tier gives ultimate no AttributeUpgradeable, so it is the end of
     * the chain.
     */
    public static final FactoryMachine<NativeSpiritFactoryBlockEntity> ULTIMATE_SPIRIT_FACTORY_TYPE =
            spiritFactory(FactoryTier.ULTIMATE, () -> NativeMekanismRegistries.ULTIMATE_SPIRIT_FACTORY_TILE, null);

    /**
     * Block suppliers run later, during block registration, and read the machine types above,
     * which are set by then. Each block gets its own fresh properties.
     */
    public static final BlockRegistryObject<NativeMachineBlock<NativeDimensionMinerBlockEntity>, BlockItem> DIMENSION_MINER_BLOCK =
            BLOCKS.register("dimension_miner", () -> new NativeMachineBlock<>(DIMENSION_MINER_TYPE, properties()));
    public static final BlockRegistryObject<NativeMachineBlock<NativeSpiritFactoryBlockEntity>, BlockItem> BASIC_SPIRIT_FACTORY_BLOCK =
            BLOCKS.register("basic_spirit_factory", () -> new NativeMachineBlock<>(BASIC_SPIRIT_FACTORY_TYPE, properties()));
    public static final BlockRegistryObject<NativeMachineBlock<NativeSpiritFactoryBlockEntity>, BlockItem> ADVANCED_SPIRIT_FACTORY_BLOCK =
            BLOCKS.register("advanced_spirit_factory", () -> new NativeMachineBlock<>(ADVANCED_SPIRIT_FACTORY_TYPE, properties()));
    public static final BlockRegistryObject<NativeMachineBlock<NativeSpiritFactoryBlockEntity>, BlockItem> ELITE_SPIRIT_FACTORY_BLOCK =
            BLOCKS.register("elite_spirit_factory", () -> new NativeMachineBlock<>(ELITE_SPIRIT_FACTORY_TYPE, properties()));
    public static final BlockRegistryObject<NativeMachineBlock<NativeSpiritFactoryBlockEntity>, BlockItem> ULTIMATE_SPIRIT_FACTORY_BLOCK =
            BLOCKS.register("ultimate_spirit_factory", () -> new NativeMachineBlock<>(ULTIMATE_SPIRIT_FACTORY_TYPE, properties()));

    public static final TileEntityTypeRegistryObject<NativeDimensionMinerBlockEntity> DIMENSION_MINER_TILE =
            TILES.mekBuilder(DIMENSION_MINER_BLOCK, (pos, state) -> new NativeDimensionMinerBlockEntity(
                            DIMENSION_MINER_BLOCK.get().builtInRegistryHolder(), pos, state))
                    .serverTicker((level, pos, state, tile) -> TileEntityMekanism.tickServer(level, pos, state, tile))
                    .build();
    /**
     * Each spirit factory tier has its own tile type tied to its own block, though all build the
     * same block entity class.
     */
    public static final TileEntityTypeRegistryObject<NativeSpiritFactoryBlockEntity> BASIC_SPIRIT_FACTORY_TILE =
            spiritFactoryTile(BASIC_SPIRIT_FACTORY_BLOCK);
    public static final TileEntityTypeRegistryObject<NativeSpiritFactoryBlockEntity> ADVANCED_SPIRIT_FACTORY_TILE =
            spiritFactoryTile(ADVANCED_SPIRIT_FACTORY_BLOCK);
    public static final TileEntityTypeRegistryObject<NativeSpiritFactoryBlockEntity> ELITE_SPIRIT_FACTORY_TILE =
            spiritFactoryTile(ELITE_SPIRIT_FACTORY_BLOCK);
    public static final TileEntityTypeRegistryObject<NativeSpiritFactoryBlockEntity> ULTIMATE_SPIRIT_FACTORY_TILE =
            spiritFactoryTile(ULTIMATE_SPIRIT_FACTORY_BLOCK);

    private NativeMekanismRegistries() {
    }

    /**
     * Attaches all three registers; the mod constructor calls this before any integration
     * registers content.
     */
    public static void register(IEventBus modBus) {
        BLOCKS.register(modBus);
        TILES.register(modBus);
        CONTAINERS.register(modBus);
    }

    /** Key description.mekanism_magic.<block id>, as for the other machines. */
    private static ILangEntry description(String blockId) {
        // Returns a lambda as the language entry, so the key is rebuilt on each call;
        // dimension_miner gives description.mekanism_magic.dimension_miner.
        return () -> "description." + MekanismMagic.MODID + "." + blockId;
    }

    private static BlockBehaviour.Properties properties() {
        // A new properties object per call: hardness and resistance of 4, drops only with the
        // correct tool, and no occlusion so neighbouring faces still render.
        return BlockBehaviour.Properties.of().strength(4.0F).requiresCorrectToolForDrops().noOcclusion();
    }

    /**
     * Builds one spirit factory tier as a smelting-type factory with the shared spirit factory
     * menu, item and energy side config, speed and energy upgrades, and the tier attribute. The
     * description key comes from the lower-cased tier name, so FactoryTier.ELITE gives
     * description.mekanism_magic.elite_spirit_factory. Energy use per tick is the recipe constant,
     * while the stored maximum scales with the tier's process count. For example, a tier with 5
     * processes holds five times ENERGY_PER_PROCESS.
     */
    private static FactoryMachine<NativeSpiritFactoryBlockEntity> spiritFactory(FactoryTier tier,
            Supplier<TileEntityTypeRegistryObject<NativeSpiritFactoryBlockEntity>> tile, Supplier<BlockRegistryObject<?, ?>> next) {
        MachineBuilder<FactoryMachine<NativeSpiritFactoryBlockEntity>, NativeSpiritFactoryBlockEntity, ?> builder =
                MachineBuilder.createFactoryMachine(tile, description(tier.name().toLowerCase(Locale.ROOT) + "_spirit_factory"),
                                FactoryType.SMELTING)
                        .withGui(() -> SPIRIT_FACTORY_CONTAINER)
                        .withEnergyConfig(() -> SpiritFactoryRecipe.ENERGY_PER_TICK,
                                () -> SpiritFactoryRecipe.ENERGY_PER_PROCESS * tier.processes)
                        .withSideConfig(TransmissionType.ITEM, TransmissionType.ENERGY)
                        .withSupportedUpgrades(Upgrade.SPEED, Upgrade.ENERGY)
                        .with(new AttributeTier<>(tier));
        if (next != null) {
            // Only tiers with a next block get this attribute, which points at that block as the
            // upgrade result.
            builder.with(new AttributeUpgradeable(next));
        }
        return builder.build();
    }

    private static TileEntityTypeRegistryObject<NativeSpiritFactoryBlockEntity> spiritFactoryTile(
            BlockRegistryObject<NativeMachineBlock<NativeSpiritFactoryBlockEntity>, BlockItem> block) {
        // The tile factory reads the block holder lazily on creation, and the server tick goes
        // through Mekanism's common tile tick.
        return TILES.mekBuilder(block, (pos, state) -> new NativeSpiritFactoryBlockEntity(block.get().builtInRegistryHolder(), pos, state))
                .serverTicker((level, pos, state, tile) -> TileEntityMekanism.tickServer(level, pos, state, tile))
                .build();
    }
}
