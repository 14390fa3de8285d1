/*
 * Declares and registers the Ars Nouveau machines: the catalyst identifier assembler, the
 * enchanting apparatus processor, and the imbuement factory in four tiers. Containers come first,
 * then the machine types, which reach their tiles through suppliers. The blocks come next and take
 * the types directly, followed by the tiles, which take the blocks. Nothing takes effect until
 * register attaches the three deferred registers to the mod bus. All four factory tiers share one
 * container, one block entity class and one helper each for their type and their tile. They differ
 * in tier, energy capacity and the block they upgrade into.
 */
package com.example.mekanismmagic.integration.arsnouveau;

import com.example.mekanismmagic.block.NativeMachineBlock;
import com.example.mekanismmagic.container.CatalystIdentifierAssemblerContainer;
import com.example.mekanismmagic.container.EnchantingApparatusProcessorContainer;
import com.example.mekanismmagic.container.ImbuementFactoryContainer;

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
 * Registry holder for the Ars Nouveau machines. Static fields are initialised in the order they
 * are written, so anything declared further down is reached through a supplier that names it by
 * its class.
 */
public final class ArsNouveauRegistries {
    /**
     * All three registers use the mekanism_magic namespace, and their entries exist only after
     * register has attached them.
     */
    public static final BlockDeferredRegister BLOCKS = new BlockDeferredRegister("mekanism_magic");
    public static final TileEntityTypeDeferredRegister TILES = new TileEntityTypeDeferredRegister("mekanism_magic");
    public static final ContainerTypeDeferredRegister CONTAINERS = new ContainerTypeDeferredRegister("mekanism_magic");

    /** Shared by the four factory tiers. */
    public static final ContainerTypeRegistryObject<ImbuementFactoryContainer> IMBUEMENT_FACTORY_CONTAINER =
            CONTAINERS.register("imbuement_factory", ImbuementFactoryBlockEntity.class, ImbuementFactoryContainer::new);
    /**
     * Containers are keyed by block entity class. They are declared before the machine types so
     * the GUI suppliers below can name them directly.
     */
    public static final ContainerTypeRegistryObject<CatalystIdentifierAssemblerContainer> CATALYST_IDENTIFIER_ASSEMBLER_CONTAINER =
            CONTAINERS.register("catalyst_identifier_assembler", CatalystIdentifierAssemblerBlockEntity.class,
                    CatalystIdentifierAssemblerContainer::new);
    public static final ContainerTypeRegistryObject<EnchantingApparatusProcessorContainer> ENCHANTING_APPARATUS_PROCESSOR_CONTAINER =
            CONTAINERS.register("enchanting_apparatus_processor", EnchantingApparatusProcessorBlockEntity.class,
                    EnchantingApparatusProcessorContainer::new);

    /**
     * The assembler gets a GUI and item side configuration only: it has no energy config and
     * accepts no upgrades.
     */
    public static final Machine<CatalystIdentifierAssemblerBlockEntity> CATALYST_IDENTIFIER_ASSEMBLER_TYPE =
            MachineBuilder.createMachine(() -> ArsNouveauRegistries.CATALYST_IDENTIFIER_ASSEMBLER_TILE,
                            description("catalyst_identifier_assembler"))
                    .withGui(() -> CATALYST_IDENTIFIER_ASSEMBLER_CONTAINER)
                    .withSideConfig(TransmissionType.ITEM)
                    .build();
    /**
     * The processor uses 50 energy per tick and holds imbuementEnergyCapacity(1), which is
     * 2,000,000; it takes speed and energy upgrades.
     */
    public static final Machine<EnchantingApparatusProcessorBlockEntity> ENCHANTING_APPARATUS_PROCESSOR_TYPE =
            MachineBuilder.createMachine(() -> ArsNouveauRegistries.ENCHANTING_APPARATUS_PROCESSOR_TILE,
                            description("enchanting_apparatus_processor"))
                    .withGui(() -> ENCHANTING_APPARATUS_PROCESSOR_CONTAINER)
                    .withEnergyConfig(() -> ArsNouveauMachineConfig.IMBUEMENT_BASE_ENERGY_PER_TICK,
                            () -> ArsNouveauMachineConfig.imbuementEnergyCapacity(1))
                    .withSideConfig(TransmissionType.ITEM, TransmissionType.ENERGY)
                    .withSupportedUpgrades(Upgrade.SPEED, Upgrade.ENERGY)
                    .build();

    /**
     * Each tier's upgrade target is the next tier's block, read through a supplier because the
     * blocks are declared later: basic goes to advanced, advanced to elite, and elite to ultimate.
     */
    public static final FactoryMachine<ImbuementFactoryBlockEntity> BASIC_IMBUEMENT_FACTORY_TYPE =
            createImbuementFactory(FactoryTier.BASIC, () -> ArsNouveauRegistries.BASIC_IMBUEMENT_FACTORY_TILE,
                    () -> ArsNouveauRegistries.ADVANCED_IMBUEMENT_FACTORY_BLOCK);
    public static final FactoryMachine<ImbuementFactoryBlockEntity> ADVANCED_IMBUEMENT_FACTORY_TYPE =
            createImbuementFactory(FactoryTier.ADVANCED, () -> ArsNouveauRegistries.ADVANCED_IMBUEMENT_FACTORY_TILE,
                    () -> ArsNouveauRegistries.ELITE_IMBUEMENT_FACTORY_BLOCK);
    public static final FactoryMachine<ImbuementFactoryBlockEntity> ELITE_IMBUEMENT_FACTORY_TYPE =
            createImbuementFactory(FactoryTier.ELITE, () -> ArsNouveauRegistries.ELITE_IMBUEMENT_FACTORY_TILE,
                    () -> ArsNouveauRegistries.ULTIMATE_IMBUEMENT_FACTORY_BLOCK);
    /**
     * Ultimate passes null as next, so createImbuementFactory adds no upgrade attribute and the
     * chain ends here.
     */
    public static final FactoryMachine<ImbuementFactoryBlockEntity> ULTIMATE_IMBUEMENT_FACTORY_TYPE =
            createImbuementFactory(FactoryTier.ULTIMATE, () -> ArsNouveauRegistries.ULTIMATE_IMBUEMENT_FACTORY_TILE, null);

    /** Makes the enchanting apparatus recipes; the JEI catalyst of the apparatus category. */
    public static final BlockRegistryObject<NativeMachineBlock<EnchantingApparatusProcessorBlockEntity>, BlockItem>
            ENCHANTING_APPARATUS_PROCESSOR_BLOCK = BLOCKS.register("enchanting_apparatus_processor",
                    () -> new NativeMachineBlock<>(ENCHANTING_APPARATUS_PROCESSOR_TYPE, properties()));
    /**
     * Blocks take machine types that are already initialised above, and each entry also carries a
     * BlockItem. The block itself is built only when the register runs the supplier.
     */
    public static final BlockRegistryObject<NativeMachineBlock<CatalystIdentifierAssemblerBlockEntity>, BlockItem>
            CATALYST_IDENTIFIER_ASSEMBLER_BLOCK = BLOCKS.register("catalyst_identifier_assembler",
                    () -> new NativeMachineBlock<>(CATALYST_IDENTIFIER_ASSEMBLER_TYPE, properties()));
    /**
     * The four factory blocks differ only in their FactoryMachine type, which carries the tier,
     * energy capacity and upgrade target.
     */
    public static final BlockRegistryObject<NativeMachineBlock<ImbuementFactoryBlockEntity>, BlockItem>
            BASIC_IMBUEMENT_FACTORY_BLOCK = BLOCKS.register("basic_imbuement_factory",
                    () -> new NativeMachineBlock<>(BASIC_IMBUEMENT_FACTORY_TYPE, properties()));
    public static final BlockRegistryObject<NativeMachineBlock<ImbuementFactoryBlockEntity>, BlockItem>
            ADVANCED_IMBUEMENT_FACTORY_BLOCK = BLOCKS.register("advanced_imbuement_factory",
                    () -> new NativeMachineBlock<>(ADVANCED_IMBUEMENT_FACTORY_TYPE, properties()));
    public static final BlockRegistryObject<NativeMachineBlock<ImbuementFactoryBlockEntity>, BlockItem>
            ELITE_IMBUEMENT_FACTORY_BLOCK = BLOCKS.register("elite_imbuement_factory",
                    () -> new NativeMachineBlock<>(ELITE_IMBUEMENT_FACTORY_TYPE, properties()));
    public static final BlockRegistryObject<NativeMachineBlock<ImbuementFactoryBlockEntity>, BlockItem>
            ULTIMATE_IMBUEMENT_FACTORY_BLOCK = BLOCKS.register("ultimate_imbuement_factory",
                    () -> new NativeMachineBlock<>(ULTIMATE_IMBUEMENT_FACTORY_TYPE, properties()));

    /**
     * The tile factory calls block.get() only when a tile is created, after registration has
     * happened, and passes the block's built-in holder to the constructor.
     */
    public static final TileEntityTypeRegistryObject<CatalystIdentifierAssemblerBlockEntity> CATALYST_IDENTIFIER_ASSEMBLER_TILE =
            TILES.mekBuilder(CATALYST_IDENTIFIER_ASSEMBLER_BLOCK, (pos, state) -> new CatalystIdentifierAssemblerBlockEntity(
                            CATALYST_IDENTIFIER_ASSEMBLER_BLOCK.get().builtInRegistryHolder(), pos, state))
                    .serverTicker((level, pos, state, tile) -> TileEntityMekanism.tickServer(level, pos, state, tile))
                    .build();
    /**
     * Only a server ticker is set; it forwards to Mekanism's shared tickServer.
     */
    public static final TileEntityTypeRegistryObject<EnchantingApparatusProcessorBlockEntity> ENCHANTING_APPARATUS_PROCESSOR_TILE =
            TILES.mekBuilder(ENCHANTING_APPARATUS_PROCESSOR_BLOCK, (pos, state) -> new EnchantingApparatusProcessorBlockEntity(
                            ENCHANTING_APPARATUS_PROCESSOR_BLOCK.get().builtInRegistryHolder(), pos, state))
                    .serverTicker((level, pos, state, tile) -> TileEntityMekanism.tickServer(level, pos, state, tile))
                    .build();
    /**
     * The factory tiles share one block entity class and one builder through factoryTile, and
     * differ only in the block they belong to.
     */
    public static final TileEntityTypeRegistryObject<ImbuementFactoryBlockEntity> BASIC_IMBUEMENT_FACTORY_TILE =
            factoryTile(BASIC_IMBUEMENT_FACTORY_BLOCK);
    public static final TileEntityTypeRegistryObject<ImbuementFactoryBlockEntity> ADVANCED_IMBUEMENT_FACTORY_TILE =
            factoryTile(ADVANCED_IMBUEMENT_FACTORY_BLOCK);
    public static final TileEntityTypeRegistryObject<ImbuementFactoryBlockEntity> ELITE_IMBUEMENT_FACTORY_TILE =
            factoryTile(ELITE_IMBUEMENT_FACTORY_BLOCK);
    public static final TileEntityTypeRegistryObject<ImbuementFactoryBlockEntity> ULTIMATE_IMBUEMENT_FACTORY_TILE =
            factoryTile(ULTIMATE_IMBUEMENT_FACTORY_BLOCK);

    private ArsNouveauRegistries() {
    }

    /** Call once, on the mod event bus, before the registry events fire. */
    public static void register(IEventBus modBus) {
        // ArsNouveauContentModule reaches this through registerContent, which its base class runs
        // at most once.
        BLOCKS.register(modBus);
        TILES.register(modBus);
        CONTAINERS.register(modBus);
    }

    /** Key description.mekanism_magic.<block id>, as for the other machines. */
    private static ILangEntry description(String blockId) {
        return () -> "description.mekanism_magic." + blockId;
    }

    private static BlockBehaviour.Properties properties() {
        // Builds a fresh Properties on each call. Strength 4.0 sets both hardness and blast
        // resistance, drops require the correct tool, and noOcclusion stops the block from hiding
        // neighbouring faces.
        return BlockBehaviour.Properties.of().strength(4.0F).requiresCorrectToolForDrops().noOcclusion();
    }

    private static FactoryMachine<ImbuementFactoryBlockEntity> createImbuementFactory(FactoryTier tier,
            Supplier<TileEntityTypeRegistryObject<ImbuementFactoryBlockEntity>> tile,
            Supplier<BlockRegistryObject<?, ?>> next) {
        // The tier name is lowercased with Locale.ROOT, so BASIC gives
        // description.mekanism_magic.basic_imbuement_factory whatever the system locale. Capacity
        // is 2,000,000 times the tier's process count.
        MachineBuilder<FactoryMachine<ImbuementFactoryBlockEntity>, ImbuementFactoryBlockEntity, ?> builder =
                MachineBuilder.createFactoryMachine(tile, description(tier.name().toLowerCase(java.util.Locale.ROOT) + "_imbuement_factory"),
                                FactoryType.SMELTING)
                        .withGui(() -> IMBUEMENT_FACTORY_CONTAINER)
                        .withEnergyConfig(() -> ArsNouveauMachineConfig.IMBUEMENT_BASE_ENERGY_PER_TICK,
                                () -> ArsNouveauMachineConfig.imbuementEnergyCapacity(tier.processes))
                        .withSideConfig(TransmissionType.ITEM, TransmissionType.ENERGY)
                        .withSupportedUpgrades(Upgrade.SPEED, Upgrade.ENERGY)
                        .with(new AttributeTier(tier));
        // Only a non-null next tier adds AttributeUpgradeable, which names the block this tier
        // upgrades into.
        if (next != null) {
            builder.with(new AttributeUpgradeable(next));
        }
        return builder.build();
    }

    private static TileEntityTypeRegistryObject<ImbuementFactoryBlockEntity> factoryTile(
            BlockRegistryObject<NativeMachineBlock<ImbuementFactoryBlockEntity>, BlockItem> block) {
        return TILES.mekBuilder(block, (pos, state) -> new ImbuementFactoryBlockEntity(block.get().builtInRegistryHolder(), pos, state))
                .serverTicker((level, pos, state, tile) -> TileEntityMekanism.tickServer(level, pos, state, tile))
                .build();
    }
}
