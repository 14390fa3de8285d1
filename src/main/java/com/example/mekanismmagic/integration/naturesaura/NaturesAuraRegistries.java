/*
 * Declares every item, block, block entity type, menu type and Mekanism machine definition for the
 * Nature's Aura integration, all under the "mekanism_magic" namespace. Each machine follows the
 * same chain: a container type, then a Machine built with it, then a NativeMachineBlock wrapping
 * that Machine, then a tile type bound to that block. The Machine reaches back to its tile type
 * through a small static getter. Static fields initialise top to bottom, so a field reads what is
 * declared above it directly and reaches anything below only through a method reference. The four
 * nature altar factory tiers share one block entity class and are linked by upgrade attributes
 * that start at the altar processor. register must be given the mod bus, and registerCapabilities
 * then exposes Nature's Aura aura containers on most of the tile types.
 */
package com.example.mekanismmagic.integration.naturesaura;

import com.example.mekanismmagic.MagicLang;
import com.example.mekanismmagic.block.NativeMachineBlock;
import com.example.mekanismmagic.item.RitualSpawnEggItem;
import com.example.mekanismmagic.upgrade.MagicUpgrades;

import de.ellpeck.naturesaura.api.NaturesAuraAPI;

import java.util.function.Supplier;

import mekanism.api.Upgrade;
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
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Static-only holder: every registration lives in a static final field, and the private
 * constructor keeps it from being instantiated.
 */
public final class NaturesAuraRegistries {

    /**
     * Deferred item register for the two standalone items; the machine blocks get their BlockItems
     * from BLOCKS, whose registry objects carry a BlockItem type.
     */
    public static final DeferredRegister.Items ITEMS =
            DeferredRegister.createItems("mekanism_magic");
    /**
     * The supplier runs when the item registry event fires, not during class initialisation, so
     * the item is built only once the register is attached to the bus.
     */
    public static final DeferredHolder<Item, RitualSpawnEggItem> ANIMAL_SPAWN_EGG =
            ITEMS.register(
                    "animal_spawn_egg",
                    () -> new RitualSpawnEggItem(new Item.Properties().stacksTo(64)));
    /**
     * Unlike the spawn egg, this item is limited to a stack size of 1.
     */
    public static final DeferredHolder<Item, NatureAltarContextItem>
            NATURE_ALTAR_CONTEXT_ITEM =
                    ITEMS.register(
                            "nature_altar_context",
                            () -> new NatureAltarContextItem(
                                    new Item.Properties().stacksTo(1)));

    // Block / TileEntity / Container 注册表
    public static final BlockDeferredRegister BLOCKS =
            new BlockDeferredRegister("mekanism_magic");
    /**
     * Mekanism register for block entity types; each entry is built from an already declared
     * BlockRegistryObject, so every tile field must come after the block field it binds to.
     */
    public static final TileEntityTypeDeferredRegister TILES =
            new TileEntityTypeDeferredRegister("mekanism_magic");
    /**
     * Menu type register; each entry pairs a block entity class with its container constructor and
     * is declared above the Machine whose withGui lambda reads it.
     */
    public static final ContainerTypeDeferredRegister CONTAINERS =
            new ContainerTypeDeferredRegister("mekanism_magic");

    // ---- Container 类型 ----
    public static final ContainerTypeRegistryObject<FeAuraConverterContainer>
            FE_AURA_CONVERTER_CONTAINER =
            CONTAINERS.register(
                    "fe_aura_converter",
                    FeAuraConverterBlockEntity.class,
                    FeAuraConverterContainer::new);

    /**
     * Declared ahead of AURA_FUEL_GENERATOR_TYPE, which reads it inside a lambda when the GUI is
     * needed.
     */
    public static final ContainerTypeRegistryObject<AuraFuelGeneratorContainer>
            AURA_FUEL_GENERATOR_CONTAINER =
            CONTAINERS.register(
                    "aura_fuel_generator",
                    AuraFuelGeneratorBlockEntity.class,
                    AuraFuelGeneratorContainer::new);

    // ---- Machine 类型 ----
    public static final Machine<FeAuraConverterBlockEntity> FE_AURA_CONVERTER_TYPE =
            Machine.MachineBuilder
                    .createMachine(
                            NaturesAuraRegistries::feAuraConverterTile,
                            MagicLang.FE_AURA_CONVERTER)
                    .withGui(() -> FE_AURA_CONVERTER_CONTAINER)
                    .withEnergyConfig(
                            FeAuraConverterBlockEntity::baseEnergyUsage,
                            () -> NatureAuraMachineConfig.FE_CONVERTER_ENERGY_CAPACITY)
                    .withSideConfig(TransmissionType.ITEM, TransmissionType.ENERGY)
                    .withSupportedUpgrades(Upgrade.SPEED, Upgrade.ENERGY)
                    .build();
    /**
     * Unlike the FE converter above, the generator has no energy config, offers only ITEM side
     * configuration and accepts only the SPEED upgrade.
     */
    public static final Machine<AuraFuelGeneratorBlockEntity> AURA_FUEL_GENERATOR_TYPE =
            Machine.MachineBuilder
                    .createMachine(
                            NaturesAuraRegistries::auraFuelGeneratorTile,
                            MagicLang.AURA_FUEL_GENERATOR)
                    .withGui(() -> AURA_FUEL_GENERATOR_CONTAINER)
                    .withSideConfig(TransmissionType.ITEM)
                    .withSupportedUpgrades(Upgrade.SPEED)
                    .build();

    // ---- Block 实例 ----
    public static final BlockRegistryObject<NativeMachineBlock<FeAuraConverterBlockEntity>, BlockItem>
            FE_AURA_CONVERTER_BLOCK =
            BLOCKS.register(
                    "fe_aura_converter",
                    () -> new NativeMachineBlock<>(
                            FE_AURA_CONVERTER_TYPE,
                            BlockBehaviour.Properties.of()
                                    .strength(4.0F)
                                    .requiresCorrectToolForDrops()
                                    .noOcclusion()));
    /**
     * The supplier reads AURA_FUEL_GENERATOR_TYPE, which is declared above, so that Machine is
     * already built when the register calls it; properties match every other machine block here
     * (strength 4.0, correct tool needed for drops, no occlusion).
     */
    public static final BlockRegistryObject<NativeMachineBlock<AuraFuelGeneratorBlockEntity>, BlockItem>
            AURA_FUEL_GENERATOR_BLOCK =
            BLOCKS.register(
                    "aura_fuel_generator",
                    () -> new NativeMachineBlock<>(
                            AURA_FUEL_GENERATOR_TYPE,
                            BlockBehaviour.Properties.of()
                                    .strength(4.0F)
                                    .requiresCorrectToolForDrops()
                                    .noOcclusion()));

    // ---- TileEntity 类型 ----
    public static final TileEntityTypeRegistryObject<FeAuraConverterBlockEntity>
            FE_AURA_CONVERTER_TILE =
            TILES.mekBuilder(FE_AURA_CONVERTER_BLOCK, FeAuraConverterBlockEntity::new)
                    .serverTicker(
                            (level, pos, state, tile) ->
                                    TileEntityMekanism.tickServer(
                                            level, pos, state, tile))
                    .build();
    /**
     * Only a server ticker is set, and each tick is handed to TileEntityMekanism.tickServer; the
     * generator's Machine obtains this object through auraFuelGeneratorTile.
     */
    public static final TileEntityTypeRegistryObject<AuraFuelGeneratorBlockEntity>
            AURA_FUEL_GENERATOR_TILE =
            TILES.mekBuilder(AURA_FUEL_GENERATOR_BLOCK, AuraFuelGeneratorBlockEntity::new)
                    .serverTicker(
                            (level, pos, state, tile) ->
                                    TileEntityMekanism.tickServer(
                                            level, pos, state, tile))
                    .build();
    // ===== 加工机（处理器）=====
    public static final ContainerTypeRegistryObject<TreeRitualProcessorContainer> TREE_RITUAL_PROCESSOR_CONTAINER =
            CONTAINERS.register(
                    "tree_ritual_processor",
                    TreeRitualProcessorBlockEntity.class,
                    TreeRitualProcessorContainer::new);

    /**
     * Base usage per tick comes from NatureAuraMachineConfig, but the capacity is the literal
     * 2000000L, so changing the config does not change this machine's buffer.
     */
    public static final Machine<TreeRitualProcessorBlockEntity> TREE_RITUAL_PROCESSOR_TYPE =
            Machine.MachineBuilder
                    .createMachine(
                            NaturesAuraRegistries::tree_ritual_processorTile,
                            MagicLang.TREE_RITUAL_PROCESSOR)
                    .withGui(() -> TREE_RITUAL_PROCESSOR_CONTAINER)
                    .withEnergyConfig(
                            () -> NatureAuraMachineConfig.TREE_RITUAL_BASE_ENERGY_PER_TICK,
                            () -> 2000000L)
                    .withSideConfig(TransmissionType.ITEM, TransmissionType.ENERGY)
                    .withSupportedUpgrades(Upgrade.SPEED, Upgrade.ENERGY)
                    .build();

    /**
     * Wraps TREE_RITUAL_PROCESSOR_TYPE, declared just above, with the shared machine block
     * properties.
     */
    public static final BlockRegistryObject<NativeMachineBlock<TreeRitualProcessorBlockEntity>, BlockItem>
            TREE_RITUAL_PROCESSOR_BLOCK =
            BLOCKS.register(
                    "tree_ritual_processor",
                    () -> new NativeMachineBlock<>(
                            TREE_RITUAL_PROCESSOR_TYPE,
                            BlockBehaviour.Properties.of()
                                    .strength(4.0F)
                                    .requiresCorrectToolForDrops()
                                    .noOcclusion()));

    /**
     * This tile type is not passed to registerCapabilities, so it gets no aura container
     * capability from this class.
     */
    public static final TileEntityTypeRegistryObject<TreeRitualProcessorBlockEntity>
            TREE_RITUAL_PROCESSOR_TILE =
            TILES.mekBuilder(TREE_RITUAL_PROCESSOR_BLOCK, TreeRitualProcessorBlockEntity::new)
                    .serverTicker(
                            (level, pos, state, tile) ->
                                    TileEntityMekanism.tickServer(
                                            level, pos, state, tile))
                    .build();

    /**
     * Menu for the animal spawner, placed before the Machine whose GUI lambda points at it.
     */
    public static final ContainerTypeRegistryObject<AnimalSpawnerProcessorContainer> ANIMAL_SPAWNER_PROCESSOR_CONTAINER =
            CONTAINERS.register(
                    "animal_spawner_processor",
                    AnimalSpawnerProcessorBlockEntity.class,
                    AnimalSpawnerProcessorContainer::new);
    /**
     * Both energy figures come from constants on AnimalSpawnerProcessorBlockEntity rather than
     * NatureAuraMachineConfig, and the creativeMagic upgrade from MagicUpgrades is accepted
     * alongside SPEED and ENERGY.
     */
    public static final Machine<AnimalSpawnerProcessorBlockEntity> ANIMAL_SPAWNER_PROCESSOR_TYPE =
            Machine.MachineBuilder
                    .createMachine(
                            NaturesAuraRegistries::animal_spawner_processorTile,
                            MagicLang.ANIMAL_SPAWNER_PROCESSOR)
                    .withGui(() -> ANIMAL_SPAWNER_PROCESSOR_CONTAINER)
                    .withEnergyConfig(
                            () -> AnimalSpawnerProcessorBlockEntity.BASE_ENERGY_PER_TICK,
                            () -> AnimalSpawnerProcessorBlockEntity.ENERGY_CAPACITY)
                    .withSideConfig(TransmissionType.ITEM, TransmissionType.ENERGY)
                    .withSupportedUpgrades(Upgrade.SPEED, Upgrade.ENERGY, MagicUpgrades.creativeMagic())
                    .build();
    /**
     * Block for the animal spawner, built lazily from the Machine above.
     */
    public static final BlockRegistryObject<NativeMachineBlock<AnimalSpawnerProcessorBlockEntity>, BlockItem>
            ANIMAL_SPAWNER_PROCESSOR_BLOCK =
            BLOCKS.register(
                    "animal_spawner_processor",
                    () -> new NativeMachineBlock<>(
                            ANIMAL_SPAWNER_PROCESSOR_TYPE,
                            BlockBehaviour.Properties.of()
                                    .strength(4.0F)
                                    .requiresCorrectToolForDrops()
                                    .noOcclusion()));
    /**
     * Ticks on the server only, through TileEntityMekanism.tickServer, and is one of the types
     * given the aura container capability.
     */
    public static final TileEntityTypeRegistryObject<AnimalSpawnerProcessorBlockEntity>
            ANIMAL_SPAWNER_PROCESSOR_TILE =
            TILES.mekBuilder(ANIMAL_SPAWNER_PROCESSOR_BLOCK, AnimalSpawnerProcessorBlockEntity::new)
                    .serverTicker(
                            (level, pos, state, tile) -> TileEntityMekanism.tickServer(
                                    level, pos, state, tile))
                    .build();
    /**
     * Menu for the offering processor.
     */
    public static final ContainerTypeRegistryObject<OfferingProcessorContainer> OFFERING_PROCESSOR_CONTAINER =
            CONTAINERS.register(
                    "offering_processor",
                    OfferingProcessorBlockEntity.class,
                    OfferingProcessorContainer::new);

    /**
     * Base usage and capacity both come from NatureAuraMachineConfig; the lambdas read the config
     * fields each time they are called rather than once at build time.
     */
    public static final Machine<OfferingProcessorBlockEntity> OFFERING_PROCESSOR_TYPE =
            Machine.MachineBuilder
                    .createMachine(
                            NaturesAuraRegistries::offeringProcessorTile,
                            MagicLang.OFFERING_PROCESSOR)
                    .withGui(() -> OFFERING_PROCESSOR_CONTAINER)
                    .withEnergyConfig(
                            () -> NatureAuraMachineConfig.OFFERING_BASE_ENERGY_PER_TICK,
                            () -> NatureAuraMachineConfig.OFFERING_ENERGY_CAPACITY)
                    .withSideConfig(TransmissionType.ITEM, TransmissionType.ENERGY)
                    .withSupportedUpgrades(Upgrade.SPEED, Upgrade.ENERGY)
                    .build();

    /**
     * Block for the offering processor, wrapping OFFERING_PROCESSOR_TYPE.
     */
    public static final BlockRegistryObject<NativeMachineBlock<OfferingProcessorBlockEntity>, BlockItem>
            OFFERING_PROCESSOR_BLOCK =
            BLOCKS.register(
                    "offering_processor",
                    () -> new NativeMachineBlock<>(
                            OFFERING_PROCESSOR_TYPE,
                            BlockBehaviour.Properties.of()
                                    .strength(4.0F)
                                    .requiresCorrectToolForDrops()
                                    .noOcclusion()));

    /**
     * Like the tree ritual tile, this type is left out of registerCapabilities.
     */
    public static final TileEntityTypeRegistryObject<OfferingProcessorBlockEntity>
            OFFERING_PROCESSOR_TILE =
            TILES.mekBuilder(OFFERING_PROCESSOR_BLOCK, OfferingProcessorBlockEntity::new)
                    .serverTicker(
                            (level, pos, state, tile) ->
                                    TileEntityMekanism.tickServer(
                                            level, pos, state, tile))
                    .build();
    /**
     * Menu for the aura field interface.
     */
    public static final ContainerTypeRegistryObject<AuraFieldInterfaceContainer> AURA_FIELD_INTERFACE_CONTAINER =
            CONTAINERS.register(
                    "aura_field_interface",
                    AuraFieldInterfaceBlockEntity.class,
                    AuraFieldInterfaceContainer::new);
    /**
     * Menu for the single altar processor, separate from the factory menu below.
     */
    public static final ContainerTypeRegistryObject<NatureAltarProcessorContainer> NATURE_ALTAR_PROCESSOR_CONTAINER =
            CONTAINERS.register(
                    "nature_altar_processor",
                    NatureAltarProcessorBlockEntity.class,
                    NatureAltarProcessorContainer::new);
    /**
     * One menu type serves all four factory tiers; createNatureAltarFactory points every tier's
     * GUI at it.
     */
    public static final ContainerTypeRegistryObject<NatureAltarFactoryContainer> NATURE_ALTAR_FACTORY_CONTAINER =
            CONTAINERS.register(
                    "nature_altar_factory",
                    NatureAltarFactoryBlockEntity.class,
                    NatureAltarFactoryContainer::new);
    /**
     * Base usage comes from a method on the block entity class and capacity from the shared
     * ENERGY_CAPACITY; only the ENERGY upgrade is listed, so speed upgrades are not accepted.
     */
    public static final Machine<AuraFieldInterfaceBlockEntity> AURA_FIELD_INTERFACE_TYPE =
            Machine.MachineBuilder
                    .createMachine(
                            NaturesAuraRegistries::auraFieldInterfaceTile,
                            MagicLang.AURA_FIELD_INTERFACE)
                    .withGui(() -> AURA_FIELD_INTERFACE_CONTAINER)
                    .withEnergyConfig(
                            AuraFieldInterfaceBlockEntity::baseEnergyUsage,
                            () -> NatureAuraMachineConfig.ENERGY_CAPACITY)
                    .withSideConfig(TransmissionType.ITEM, TransmissionType.ENERGY)
                    .withSupportedUpgrades(Upgrade.ENERGY)
                    .build();
    /**
     * AttributeUpgradeable makes this processor the bottom of the upgrade chain processor, basic,
     * advanced, elite, ultimate; the method reference is needed because naming
     * BASIC_NATURE_ALTAR_FACTORY_BLOCK, declared further down, here would be an illegal forward
     * reference.
     */
    public static final Machine<NatureAltarProcessorBlockEntity> NATURE_ALTAR_PROCESSOR_TYPE =
            Machine.MachineBuilder
                    .createMachine(
                            NaturesAuraRegistries::natureAltarProcessorTile,
                            MagicLang.NATURE_ALTAR_PROCESSOR)
                    .withGui(() -> NATURE_ALTAR_PROCESSOR_CONTAINER)
                    .withEnergyConfig(
                            () -> NatureAuraMachineConfig.ALTAR_BASE_ENERGY_PER_TICK,
                            () -> NatureAuraMachineConfig.ALTAR_ENERGY_CAPACITY)
                    .withSideConfig(TransmissionType.ITEM, TransmissionType.ENERGY)
                    .withSupportedUpgrades(Upgrade.SPEED, Upgrade.ENERGY, MagicUpgrades.creativeMagic())
                    .with(new AttributeUpgradeable(NaturesAuraRegistries::basicNatureAltarFactoryBlock))
                    .build();

    /**
     * Each tier passes its own tile getter and the next tier's block getter; for example BASIC
     * gets advancedNatureAltarFactoryBlock, so its upgrade attribute leads to the advanced block.
     */
    public static final FactoryMachine<NatureAltarFactoryBlockEntity>
            BASIC_NATURE_ALTAR_FACTORY_TYPE = createNatureAltarFactory(
            FactoryTier.BASIC,
            MagicLang.BASIC_NATURE_ALTAR_FACTORY,
            NaturesAuraRegistries::basicNatureAltarFactoryTile,
            NaturesAuraRegistries::advancedNatureAltarFactoryBlock);
    /**
     * Advanced tier, upgrading to the elite block.
     */
    public static final FactoryMachine<NatureAltarFactoryBlockEntity>
            ADVANCED_NATURE_ALTAR_FACTORY_TYPE = createNatureAltarFactory(
            FactoryTier.ADVANCED,
            MagicLang.ADVANCED_NATURE_ALTAR_FACTORY,
            NaturesAuraRegistries::advancedNatureAltarFactoryTile,
            NaturesAuraRegistries::eliteNatureAltarFactoryBlock);
    /**
     * Elite tier, upgrading to the ultimate block.
     */
    public static final FactoryMachine<NatureAltarFactoryBlockEntity>
            ELITE_NATURE_ALTAR_FACTORY_TYPE = createNatureAltarFactory(
            FactoryTier.ELITE,
            MagicLang.ELITE_NATURE_ALTAR_FACTORY,
            NaturesAuraRegistries::eliteNatureAltarFactoryTile,
            NaturesAuraRegistries::ultimateNatureAltarFactoryBlock);
    /**
     * The null next makes createNatureAltarFactory skip the upgrade attribute, so the chain ends
     * at this tier.
     */
    public static final FactoryMachine<NatureAltarFactoryBlockEntity>
            ULTIMATE_NATURE_ALTAR_FACTORY_TYPE = createNatureAltarFactory(
            FactoryTier.ULTIMATE,
            MagicLang.ULTIMATE_NATURE_ALTAR_FACTORY,
            NaturesAuraRegistries::ultimateNatureAltarFactoryTile,
            null);
    /**
     * Block for the aura field interface.
     */
    public static final BlockRegistryObject<NativeMachineBlock<AuraFieldInterfaceBlockEntity>, BlockItem>
            AURA_FIELD_INTERFACE_BLOCK =
            BLOCKS.register(
                    "aura_field_interface",
                    () -> new NativeMachineBlock<>(
                            AURA_FIELD_INTERFACE_TYPE,
                            BlockBehaviour.Properties.of()
                                    .strength(4.0F)
                                    .requiresCorrectToolForDrops()
                                    .noOcclusion()));
    /**
     * Block for the altar processor; its Machine carries the upgrade link to the basic factory
     * block.
     */
    public static final BlockRegistryObject<NativeMachineBlock<NatureAltarProcessorBlockEntity>, BlockItem>
            NATURE_ALTAR_PROCESSOR_BLOCK =
            BLOCKS.register(
                    "nature_altar_processor",
                    () -> new NativeMachineBlock<>(
                            NATURE_ALTAR_PROCESSOR_TYPE,
                            BlockBehaviour.Properties.of()
                                    .strength(4.0F)
                                    .requiresCorrectToolForDrops()
                                    .noOcclusion()));
    /**
     * Factory blocks go through natureAltarFactoryBlock so all tiers share one set of block
     * properties and differ only in the FactoryMachine they wrap.
     */
    public static final BlockRegistryObject<NativeMachineBlock<NatureAltarFactoryBlockEntity>, BlockItem>
            BASIC_NATURE_ALTAR_FACTORY_BLOCK =
            BLOCKS.register(
                    "basic_nature_altar_factory",
                    () -> natureAltarFactoryBlock(BASIC_NATURE_ALTAR_FACTORY_TYPE));
    /**
     * Advanced tier block, the upgrade target of the basic tier.
     */
    public static final BlockRegistryObject<NativeMachineBlock<NatureAltarFactoryBlockEntity>, BlockItem>
            ADVANCED_NATURE_ALTAR_FACTORY_BLOCK =
            BLOCKS.register(
                    "advanced_nature_altar_factory",
                    () -> natureAltarFactoryBlock(ADVANCED_NATURE_ALTAR_FACTORY_TYPE));
    /**
     * Elite tier block, the upgrade target of the advanced tier.
     */
    public static final BlockRegistryObject<NativeMachineBlock<NatureAltarFactoryBlockEntity>, BlockItem>
            ELITE_NATURE_ALTAR_FACTORY_BLOCK =
            BLOCKS.register(
                    "elite_nature_altar_factory",
                    () -> natureAltarFactoryBlock(ELITE_NATURE_ALTAR_FACTORY_TYPE));
    /**
     * Ultimate tier block, the last upgrade target.
     */
    public static final BlockRegistryObject<NativeMachineBlock<NatureAltarFactoryBlockEntity>, BlockItem>
            ULTIMATE_NATURE_ALTAR_FACTORY_BLOCK =
            BLOCKS.register(
                    "ultimate_nature_altar_factory",
                    () -> natureAltarFactoryBlock(ULTIMATE_NATURE_ALTAR_FACTORY_TYPE));

    /**
     * Tile type for the aura field interface, server-ticked like the rest.
     */
    public static final TileEntityTypeRegistryObject<AuraFieldInterfaceBlockEntity>
            AURA_FIELD_INTERFACE_TILE =
            TILES.mekBuilder(AURA_FIELD_INTERFACE_BLOCK, AuraFieldInterfaceBlockEntity::new)
                    .serverTicker(
                            (level, pos, state, tile) -> TileEntityMekanism.tickServer(
                                    level, pos, state, tile))
                    .build();
    /**
     * Tile type for the altar processor.
     */
    public static final TileEntityTypeRegistryObject<NatureAltarProcessorBlockEntity>
            NATURE_ALTAR_PROCESSOR_TILE =
            TILES.mekBuilder(NATURE_ALTAR_PROCESSOR_BLOCK, NatureAltarProcessorBlockEntity::new)
                    .serverTicker(
                            (level, pos, state, tile) -> TileEntityMekanism.tickServer(
                                    level, pos, state, tile))
                    .build();
    /**
     * Although all four tiers use NatureAltarFactoryBlockEntity, each gets its own tile type bound
     * to its own block through factoryTile.
     */
    public static final TileEntityTypeRegistryObject<NatureAltarFactoryBlockEntity>
            BASIC_NATURE_ALTAR_FACTORY_TILE = factoryTile(BASIC_NATURE_ALTAR_FACTORY_BLOCK);
    public static final TileEntityTypeRegistryObject<NatureAltarFactoryBlockEntity>
            ADVANCED_NATURE_ALTAR_FACTORY_TILE = factoryTile(ADVANCED_NATURE_ALTAR_FACTORY_BLOCK);
    public static final TileEntityTypeRegistryObject<NatureAltarFactoryBlockEntity>
            ELITE_NATURE_ALTAR_FACTORY_TILE = factoryTile(ELITE_NATURE_ALTAR_FACTORY_BLOCK);
    public static final TileEntityTypeRegistryObject<NatureAltarFactoryBlockEntity>
            ULTIMATE_NATURE_ALTAR_FACTORY_TILE = factoryTile(ULTIMATE_NATURE_ALTAR_FACTORY_BLOCK);

    // 延迟返回注册对象，供先于其声明的 Machine 类型引用

    private static TileEntityTypeRegistryObject<FeAuraConverterBlockEntity> feAuraConverterTile() {
        // The field is read only when this getter runs; a call made while FE_AURA_CONVERTER_TYPE
        // is still initialising would see null, because FE_AURA_CONVERTER_TILE is assigned further
        // down.
        return FE_AURA_CONVERTER_TILE;
    }

    /**
     * Lets AURA_FUEL_GENERATOR_TYPE name a tile type declared after it.
     */
    private static TileEntityTypeRegistryObject<AuraFuelGeneratorBlockEntity> auraFuelGeneratorTile() {
        return AURA_FUEL_GENERATOR_TILE;
    }

    /**
     * Forward-reference getter for the tree ritual Machine.
     */
    private static TileEntityTypeRegistryObject<TreeRitualProcessorBlockEntity> tree_ritual_processorTile() {
        return TREE_RITUAL_PROCESSOR_TILE;
    }

    /**
     * Forward-reference getter for the animal spawner Machine.
     */
    private static TileEntityTypeRegistryObject<AnimalSpawnerProcessorBlockEntity> animal_spawner_processorTile() {
        return ANIMAL_SPAWNER_PROCESSOR_TILE;
    }

    /**
     * Forward-reference getter for the offering Machine.
     */
    private static TileEntityTypeRegistryObject<OfferingProcessorBlockEntity> offeringProcessorTile() {
        return OFFERING_PROCESSOR_TILE;
    }

    /**
     * No instances; every member is static.
     */
    private NaturesAuraRegistries() {
    }

    /**
     * Attaches the four deferred registers to the given bus and then subscribes
     * registerCapabilities; it must receive the mod event bus during mod construction so the
     * registers see their registry events.
     */
    public static void register(IEventBus modBus) {
        ITEMS.register(modBus);
        BLOCKS.register(modBus);
        TILES.register(modBus);
        CONTAINERS.register(modBus);
        // The listener is added here rather than by annotation, so capabilities are registered
        // only when register has been called.
        modBus.addListener(NaturesAuraRegistries::registerCapabilities);
    }

    /**
     * Exposes NaturesAuraAPI.AURA_CONTAINER_BLOCK_CAPABILITY for nine tile types, each answered by
     * tile.getAuraContainer(side). This event fires after registration, so each .get() returns the
     * registered type; the tree ritual and offering tile types are not included.
     */
    private static void registerCapabilities(RegisterCapabilitiesEvent event) {
        // The side is passed straight through, so any per-face answer, including for a null side,
        // is up to getAuraContainer.
        event.registerBlockEntity(
                NaturesAuraAPI.AURA_CONTAINER_BLOCK_CAPABILITY,
                FE_AURA_CONVERTER_TILE.get(),
                (tile, side) -> tile.getAuraContainer(side));
        // Generator's aura container, exposed the same way as the converter's.
        event.registerBlockEntity(
                NaturesAuraAPI.AURA_CONTAINER_BLOCK_CAPABILITY,
                AURA_FUEL_GENERATOR_TILE.get(),
                (tile, side) -> tile.getAuraContainer(side));
        // Animal spawner's aura container.
        event.registerBlockEntity(
                NaturesAuraAPI.AURA_CONTAINER_BLOCK_CAPABILITY,
                ANIMAL_SPAWNER_PROCESSOR_TILE.get(),
                (tile, side) -> tile.getAuraContainer(side));
        // Aura field interface's aura container.
        event.registerBlockEntity(
                NaturesAuraAPI.AURA_CONTAINER_BLOCK_CAPABILITY,
                AURA_FIELD_INTERFACE_TILE.get(),
                (tile, side) -> tile.getAuraContainer(side));
        // Altar processor's aura container.
        event.registerBlockEntity(
                NaturesAuraAPI.AURA_CONTAINER_BLOCK_CAPABILITY,
                NATURE_ALTAR_PROCESSOR_TILE.get(),
                (tile, side) -> tile.getAuraContainer(side));
        // Each factory tier is a separate tile type, so each needs its own registration even
        // though the provider is the same.
        event.registerBlockEntity(
                NaturesAuraAPI.AURA_CONTAINER_BLOCK_CAPABILITY,
                BASIC_NATURE_ALTAR_FACTORY_TILE.get(),
                (tile, side) -> tile.getAuraContainer(side));
        event.registerBlockEntity(
                NaturesAuraAPI.AURA_CONTAINER_BLOCK_CAPABILITY,
                ADVANCED_NATURE_ALTAR_FACTORY_TILE.get(),
                (tile, side) -> tile.getAuraContainer(side));
        event.registerBlockEntity(
                NaturesAuraAPI.AURA_CONTAINER_BLOCK_CAPABILITY,
                ELITE_NATURE_ALTAR_FACTORY_TILE.get(),
                (tile, side) -> tile.getAuraContainer(side));
        event.registerBlockEntity(
                NaturesAuraAPI.AURA_CONTAINER_BLOCK_CAPABILITY,
                ULTIMATE_NATURE_ALTAR_FACTORY_TILE.get(),
                (tile, side) -> tile.getAuraContainer(side));
    }

    private static TileEntityTypeRegistryObject<AuraFieldInterfaceBlockEntity> auraFieldInterfaceTile() {
        return AURA_FIELD_INTERFACE_TILE;
    }

    private static TileEntityTypeRegistryObject<NatureAltarProcessorBlockEntity> natureAltarProcessorTile() {
        return NATURE_ALTAR_PROCESSOR_TILE;
    }


    /**
     * Builds one factory tier. tile is that tier's own tile getter and next is the following
     * tier's block getter, or null for the last tier. Base usage per tick is the same
     * ALTAR_BASE_ENERGY_PER_TICK as the processor, while capacity comes from
     * altarFactoryEnergyCapacity for the given tier.
     */
    private static FactoryMachine<NatureAltarFactoryBlockEntity> createNatureAltarFactory(
            FactoryTier tier,
            MagicLang lang,
            Supplier<TileEntityTypeRegistryObject<NatureAltarFactoryBlockEntity>> tile,
            Supplier<BlockRegistryObject<?, ?>> next
    ) {
        // The factory uses Mekanism's SMELTING FactoryType, AttributeTier tags it with its tier,
        // and the capacity lambda captures tier so each factory's buffer follows its own tier.
        MachineBuilder<FactoryMachine<NatureAltarFactoryBlockEntity>, NatureAltarFactoryBlockEntity, ?> builder =
                MachineBuilder.createFactoryMachine(tile, lang, FactoryType.SMELTING)
                        .withGui(() -> NATURE_ALTAR_FACTORY_CONTAINER)
                        .withEnergyConfig(
                                () -> NatureAuraMachineConfig.ALTAR_BASE_ENERGY_PER_TICK,
                                () -> NatureAuraMachineConfig.altarFactoryEnergyCapacity(tier))
                        .withSideConfig(TransmissionType.ITEM, TransmissionType.ENERGY)
                        .withSupportedUpgrades(Upgrade.SPEED, Upgrade.ENERGY, MagicUpgrades.creativeMagic())
                        .with(new AttributeTier(tier));
        // Only a tier with a successor gets the upgrade attribute; ULTIMATE passes null and skips
        // it.
        if (next != null) {
            // Links this tier's machine to the next tier's block so the upgrade path continues.
            builder.with(new AttributeUpgradeable(next));
        }
        // Builds the FactoryMachine once the optional upgrade attribute is in place.
        return builder.build();
    }

    /**
     * Called from the BLOCKS suppliers, so each tier's block is created at registration time
     * around the FactoryMachine it is given.
     */
    private static NativeMachineBlock<NatureAltarFactoryBlockEntity> natureAltarFactoryBlock(
            FactoryMachine<NatureAltarFactoryBlockEntity> type
    ) {
        // Same strength, tool requirement and no occlusion as the single-machine blocks declared
        // inline above.
        return new NativeMachineBlock<>(
                type,
                BlockBehaviour.Properties.of()
                        .strength(4.0F)
                        .requiresCorrectToolForDrops()
                        .noOcclusion());
    }

    /**
     * Creates a server-ticked tile type for one factory tier block; all tiers share the same block
     * entity class.
     */
    private static TileEntityTypeRegistryObject<NatureAltarFactoryBlockEntity> factoryTile(
            BlockRegistryObject<NativeMachineBlock<NatureAltarFactoryBlockEntity>, BlockItem> block
    ) {
        // block.get() runs each time a block entity is constructed, not when the type is built, so
        // the type can be built before the block exists; each entity receives the
        // builtInRegistryHolder of its own tier's block.
        return TILES.mekBuilder(
                        block,
                        (pos, state) -> new NatureAltarFactoryBlockEntity(
                                block.get().builtInRegistryHolder(),
                                pos,
                                state))
                .serverTicker(
                        (level, pos, state, tile) -> TileEntityMekanism.tickServer(
                                level, pos, state, tile))
                .build();
    }

    /**
     * Block getters used by AttributeUpgradeable; they return BlockRegistryObject<?, ?> to match
     * the next parameter of createNatureAltarFactory.
     */
    private static BlockRegistryObject<?, ?> basicNatureAltarFactoryBlock() {
        return BASIC_NATURE_ALTAR_FACTORY_BLOCK;
    }

    /**
     * Upgrade target for the basic tier.
     */
    private static BlockRegistryObject<?, ?> advancedNatureAltarFactoryBlock() {
        return ADVANCED_NATURE_ALTAR_FACTORY_BLOCK;
    }

    /**
     * Upgrade target for the advanced tier.
     */
    private static BlockRegistryObject<?, ?> eliteNatureAltarFactoryBlock() {
        return ELITE_NATURE_ALTAR_FACTORY_BLOCK;
    }

    /**
     * Upgrade target for the elite tier.
     */
    private static BlockRegistryObject<?, ?> ultimateNatureAltarFactoryBlock() {
        return ULTIMATE_NATURE_ALTAR_FACTORY_BLOCK;
    }

    /**
     * Tile getters passed to createFactoryMachine; each tier's TYPE field is declared before its
     * TILE field, so it must reach the tile through these.
     */
    private static TileEntityTypeRegistryObject<NatureAltarFactoryBlockEntity> basicNatureAltarFactoryTile() {
        return BASIC_NATURE_ALTAR_FACTORY_TILE;
    }

    /**
     * Tile getter for the advanced tier.
     */
    private static TileEntityTypeRegistryObject<NatureAltarFactoryBlockEntity> advancedNatureAltarFactoryTile() {
        return ADVANCED_NATURE_ALTAR_FACTORY_TILE;
    }

    /**
     * Tile getter for the elite tier.
     */
    private static TileEntityTypeRegistryObject<NatureAltarFactoryBlockEntity> eliteNatureAltarFactoryTile() {
        return ELITE_NATURE_ALTAR_FACTORY_TILE;
    }

    /**
     * Tile getter for the ultimate tier.
     */
    private static TileEntityTypeRegistryObject<NatureAltarFactoryBlockEntity> ultimateNatureAltarFactoryTile() {
        return ULTIMATE_NATURE_ALTAR_FACTORY_TILE;
    }
}
