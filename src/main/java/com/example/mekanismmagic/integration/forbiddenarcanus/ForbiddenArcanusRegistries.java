/*
 * Registers three Mekanism-style machines: the Clibano processor, the Hephaestus forge processor
 * and the essence condenser. Each is built in static fields as a chain of container type, machine
 * type, block and tile type. Within a chain the fields are declared in dependency order: the
 * machine type needs the container and a way to reach the tile type, the block wraps the machine
 * type, and the tile type is built from the block with a server ticker. None of these entries
 * reach the game until register attaches the three deferred registers to the mod event bus.
 */
package com.example.mekanismmagic.integration.forbiddenarcanus;

import com.example.mekanismmagic.MagicLang;
import com.example.mekanismmagic.block.NativeMachineBlock;
import com.example.mekanismmagic.upgrade.MagicUpgrades;

import mekanism.api.Upgrade;
import mekanism.common.content.blocktype.Machine;
import mekanism.common.lib.transmitter.TransmissionType;
import mekanism.common.registration.impl.BlockDeferredRegister;
import mekanism.common.registration.impl.BlockRegistryObject;
import mekanism.common.registration.impl.ContainerTypeDeferredRegister;
import mekanism.common.registration.impl.ContainerTypeRegistryObject;
import mekanism.common.registration.impl.TileEntityTypeDeferredRegister;
import mekanism.common.registration.impl.TileEntityTypeRegistryObject;
import mekanism.common.tile.base.TileEntityMekanism;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.IEventBus;

public final class ForbiddenArcanusRegistries {

    private ForbiddenArcanusRegistries() {
    }

    /**
     * Entries added to these three registers under the mod namespace are only handed to the game
     * once register(IEventBus) attaches them to the mod bus.
     */
    public static final BlockDeferredRegister BLOCKS =
            new BlockDeferredRegister("mekanism_magic");

    public static final TileEntityTypeDeferredRegister TILES =
            new TileEntityTypeDeferredRegister("mekanism_magic");

    public static final ContainerTypeDeferredRegister CONTAINERS =
            new ContainerTypeDeferredRegister("mekanism_magic");

    public static final ContainerTypeRegistryObject<ClibanoProcessorContainer> CLIBANO_PROCESSOR_CONTAINER =
            CONTAINERS.register("clibano_processor", ClibanoProcessorBlockEntity.class,
                    ClibanoProcessorContainer::new);

    /**
     * Ties together the tile, language entry, GUI, energy, side config and accepted upgrades.
     * CLIBANO_PROCESSOR_TILE is assigned further down, so at this point in static initialization
     * it is still null. Passing clibanoTile as a method reference defers the read until the
     * supplier is called. Energy use and capacity are suppliers over the block entity constants.
     * Sides carry only items and energy, and only speed and energy upgrades are accepted.
     */
    public static final Machine<ClibanoProcessorBlockEntity> CLIBANO_PROCESSOR_TYPE =
            Machine.MachineBuilder
                    .createMachine(ForbiddenArcanusRegistries::clibanoTile, MagicLang.CLIBANO_PROCESSOR)
                    .withGui(() -> CLIBANO_PROCESSOR_CONTAINER)
                    .withEnergyConfig(() -> ClibanoProcessorBlockEntity.BASE_ENERGY_PER_TICK, () -> ClibanoProcessorBlockEntity.ENERGY_CAPACITY)
                    .withSideConfig(TransmissionType.ITEM, TransmissionType.ENERGY)
                    .withSupportedUpgrades(Upgrade.SPEED, Upgrade.ENERGY)
                    .build();

    /**
     * The block is built lazily inside the supplier, after CLIBANO_PROCESSOR_TYPE has been set. It
     * has strength 4, needs the correct tool to drop, and uses noOcclusion so it is not treated as
     * a full occluding cube.
     */
    public static final BlockRegistryObject<NativeMachineBlock<ClibanoProcessorBlockEntity>, BlockItem>
            CLIBANO_PROCESSOR_BLOCK = BLOCKS.register("clibano_processor",
            () -> new NativeMachineBlock<>(CLIBANO_PROCESSOR_TYPE, BlockBehaviour.Properties.of()
                    .strength(4.0F).requiresCorrectToolForDrops().noOcclusion()));

    /**
     * Binds the tile type to the block above and gives it a server-side ticker only; no client
     * ticker is set here.
     */
    public static final TileEntityTypeRegistryObject<ClibanoProcessorBlockEntity> CLIBANO_PROCESSOR_TILE =
            TILES.mekBuilder(CLIBANO_PROCESSOR_BLOCK, ClibanoProcessorBlockEntity::new)
                    .serverTicker(ForbiddenArcanusRegistries::tickClibano).build();

    public static final ContainerTypeRegistryObject<HephaestusForgeProcessorContainer>
            HEPHAESTUS_FORGE_PROCESSOR_CONTAINER = CONTAINERS.register(
            "hephaestus_forge_processor", HephaestusForgeProcessorBlockEntity.class,
            HephaestusForgeProcessorContainer::new);

    /**
     * Wired the same way as the Clibano machine. Its sides also carry fluid, and the creative
     * magic upgrade from MagicUpgrades is accepted besides speed and energy.
     */
    public static final Machine<HephaestusForgeProcessorBlockEntity>
            HEPHAESTUS_FORGE_PROCESSOR_TYPE = Machine.MachineBuilder
            .createMachine(ForbiddenArcanusRegistries::hephaestusTile,
                    MagicLang.HEPHAESTUS_FORGE_PROCESSOR)
            .withGui(() -> HEPHAESTUS_FORGE_PROCESSOR_CONTAINER)
            .withEnergyConfig(() -> HephaestusForgeProcessorBlockEntity.BASE_ENERGY_PER_TICK,
                    () -> HephaestusForgeProcessorBlockEntity.ENERGY_CAPACITY)
            .withSideConfig(TransmissionType.ITEM, TransmissionType.ENERGY,
                    TransmissionType.FLUID)
            .withSupportedUpgrades(Upgrade.SPEED, Upgrade.ENERGY,
                    MagicUpgrades.creativeMagic())
            .build();

    public static final BlockRegistryObject<NativeMachineBlock<HephaestusForgeProcessorBlockEntity>,
            BlockItem> HEPHAESTUS_FORGE_PROCESSOR_BLOCK = BLOCKS.register(
            "hephaestus_forge_processor",
            () -> new NativeMachineBlock<>(HEPHAESTUS_FORGE_PROCESSOR_TYPE,
                    BlockBehaviour.Properties.of().strength(4.0F)
                            .requiresCorrectToolForDrops().noOcclusion()));

    public static final TileEntityTypeRegistryObject<HephaestusForgeProcessorBlockEntity>
            HEPHAESTUS_FORGE_PROCESSOR_TILE = TILES.mekBuilder(
            HEPHAESTUS_FORGE_PROCESSOR_BLOCK, HephaestusForgeProcessorBlockEntity::new)
            .serverTicker(ForbiddenArcanusRegistries::tickHephaestus).build();

    public static final ContainerTypeRegistryObject<EssenceCondenserContainer>
            ESSENCE_CONDENSER_CONTAINER = CONTAINERS.register(
            "essence_condenser", EssenceCondenserBlockEntity.class, EssenceCondenserContainer::new);

    /**
     * Exposes item, energy and fluid sides like the forge machine, but accepts only speed and
     * energy upgrades.
     */
    public static final Machine<EssenceCondenserBlockEntity> ESSENCE_CONDENSER_TYPE =
            Machine.MachineBuilder
                    .createMachine(ForbiddenArcanusRegistries::essenceCondenserTile,
                            MagicLang.ESSENCE_CONDENSER)
                    .withGui(() -> ESSENCE_CONDENSER_CONTAINER)
                    .withEnergyConfig(() -> EssenceCondenserBlockEntity.BASE_ENERGY_PER_TICK, () -> EssenceCondenserBlockEntity.ENERGY_CAPACITY)
                    .withSideConfig(TransmissionType.ITEM, TransmissionType.ENERGY,
                            TransmissionType.FLUID)
                    .withSupportedUpgrades(Upgrade.SPEED, Upgrade.ENERGY)
                    .build();

    public static final BlockRegistryObject<NativeMachineBlock<EssenceCondenserBlockEntity>, BlockItem>
            ESSENCE_CONDENSER_BLOCK = BLOCKS.register("essence_condenser",
            () -> new NativeMachineBlock<>(ESSENCE_CONDENSER_TYPE,
                    BlockBehaviour.Properties.of().strength(4.0F)
                            .requiresCorrectToolForDrops().noOcclusion()));

    public static final TileEntityTypeRegistryObject<EssenceCondenserBlockEntity>
            ESSENCE_CONDENSER_TILE = TILES.mekBuilder(ESSENCE_CONDENSER_BLOCK,
            EssenceCondenserBlockEntity::new)
            .serverTicker(ForbiddenArcanusRegistries::tickEssenceCondenser).build();

    /**
     * These late-bound accessors are used by the machine builders above. Each returns a tile field
     * that is assigned after the machine type that refers to it.
     */
    private static TileEntityTypeRegistryObject<EssenceCondenserBlockEntity>
            essenceCondenserTile() {
        return ESSENCE_CONDENSER_TILE;
    }

    private static TileEntityTypeRegistryObject<ClibanoProcessorBlockEntity> clibanoTile() {
        return CLIBANO_PROCESSOR_TILE;
    }

    private static TileEntityTypeRegistryObject<HephaestusForgeProcessorBlockEntity>
            hephaestusTile() {
        return HEPHAESTUS_FORGE_PROCESSOR_TILE;
    }

    /**
     * Attaches the block, tile and container registers to the given mod bus. It must be called
     * with the mod event bus before registries are populated, or none of the three machines exist.
     */
    public static void register(IEventBus modBus) {
        BLOCKS.register(modBus);
        TILES.register(modBus);
        CONTAINERS.register(modBus);
    }

    /**
     * The three tick methods are typed per tile so each method reference fits its builder's ticker
     * signature. Each one hands off to Mekanism's shared server tick.
     */
    private static void tickClibano(Level level, BlockPos pos, BlockState state,
            ClibanoProcessorBlockEntity tile) {
        TileEntityMekanism.tickServer(level, pos, state, tile);
    }

    private static void tickHephaestus(Level level, BlockPos pos, BlockState state,
            HephaestusForgeProcessorBlockEntity tile) {
        TileEntityMekanism.tickServer(level, pos, state, tile);
    }

    private static void tickEssenceCondenser(Level level, BlockPos pos, BlockState state,
            EssenceCondenserBlockEntity tile) {
        TileEntityMekanism.tickServer(level, pos, state, tile);
    }
}
