/*
 * Registers four tiers of a nature altar factory (absolute, supreme, cosmic, infinite) in the
 * mod's namespace. Each tier gets a machine type, a block built from that type, and a block entity
 * type tied to that block. Static fields initialize from top to bottom, so each type reaches its
 * tile and its next-tier block through suppliers that are resolved only later. Each tier's type
 * names the following tier's block as its upgrade target, and infinite has no target.
 * register(IEventBus) attaches the deferred registers, hooks capability registration, and links
 * the ultimate nature altar factory to the absolute block.
 */
package com.example.mekanismmagic.integration.mekextras;

import com.example.mekanismmagic.MagicLang;
import com.example.mekanismmagic.block.NativeMachineBlock;
import com.example.mekanismmagic.integration.naturesaura.NatureAuraMachineConfig;
import com.example.mekanismmagic.integration.naturesaura.NaturesAuraRegistries;
import com.example.mekanismmagic.upgrade.MagicUpgrades;
import com.jerry.mekextras.common.block.attribute.ExtraAttributeTier;
import com.jerry.mekextras.common.block.attribute.ExtraAttributeUpgradeable;
import com.jerry.mekextras.common.tier.ExtraFactoryTier;

import de.ellpeck.naturesaura.api.NaturesAuraAPI;

import java.util.List;
import java.util.function.Supplier;

import mekanism.api.Upgrade;
import mekanism.common.content.blocktype.FactoryType;
import mekanism.common.content.blocktype.Machine;
import mekanism.common.lib.transmitter.TransmissionType;
import mekanism.common.registration.impl.BlockDeferredRegister;
import mekanism.common.registration.impl.BlockRegistryObject;
import mekanism.common.registration.impl.ContainerTypeDeferredRegister;
import mekanism.common.registration.impl.ContainerTypeRegistryObject;
import mekanism.common.registration.impl.TileEntityTypeDeferredRegister;
import mekanism.common.registration.impl.TileEntityTypeRegistryObject;
import mekanism.common.tile.base.TileEntityMekanism;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;

public final class MekanismExtrasNatureAltarFactories {
    /**
     * All three deferred registers share the "mekanism_magic" namespace and stay inert until
     * register(IEventBus) hands them to the bus.
     */
    private static final BlockDeferredRegister BLOCKS = new BlockDeferredRegister("mekanism_magic");
    private static final TileEntityTypeDeferredRegister TILES =
            new TileEntityTypeDeferredRegister("mekanism_magic");
    private static final ContainerTypeDeferredRegister CONTAINERS =
            new ContainerTypeDeferredRegister("mekanism_magic");

    /**
     * One container type, keyed to the block entity class, serves all four tiers; createType
     * reaches it through a supplier.
     */
    public static final ContainerTypeRegistryObject<ExtraNatureAltarFactoryContainer> NATURE_ALTAR_FACTORY_CONTAINER =
            CONTAINERS.register("extra_nature_altar_factory",
                    ExtraNatureAltarFactoryBlockEntity.class,
                    ExtraNatureAltarFactoryContainer::new);

    // Qualified names avoid illegal forward references to fields declared further down
    public static final Machine.FactoryMachine<ExtraNatureAltarFactoryBlockEntity> ABSOLUTE_TYPE =
            createType(() -> MekanismExtrasNatureAltarFactories.ABSOLUTE_TILE,
                    MagicLang.ABSOLUTE_NATURE_ALTAR_FACTORY, ExtraFactoryTier.ABSOLUTE,
                    () -> MekanismExtrasNatureAltarFactories.SUPREME_BLOCK);
    public static final Machine.FactoryMachine<ExtraNatureAltarFactoryBlockEntity> SUPREME_TYPE =
            createType(() -> MekanismExtrasNatureAltarFactories.SUPREME_TILE,
                    MagicLang.SUPREME_NATURE_ALTAR_FACTORY, ExtraFactoryTier.SUPREME,
                    () -> MekanismExtrasNatureAltarFactories.COSMIC_BLOCK);
    public static final Machine.FactoryMachine<ExtraNatureAltarFactoryBlockEntity> COSMIC_TYPE =
            createType(() -> MekanismExtrasNatureAltarFactories.COSMIC_TILE,
                    MagicLang.COSMIC_NATURE_ALTAR_FACTORY, ExtraFactoryTier.COSMIC,
                    () -> MekanismExtrasNatureAltarFactories.INFINITE_BLOCK);
    /**
     * Passing null as the next-block supplier makes createType skip the upgrade attribute, so
     * infinite is the top of the chain.
     */
    public static final Machine.FactoryMachine<ExtraNatureAltarFactoryBlockEntity> INFINITE_TYPE =
            createType(() -> MekanismExtrasNatureAltarFactories.INFINITE_TILE,
                    MagicLang.INFINITE_NATURE_ALTAR_FACTORY,
                    ExtraFactoryTier.INFINITE, null);

    /**
     * Blocks are registered from types that are already built, while the tile fields are still
     * null; this is why the types hold suppliers rather than values.
     */
    public static final BlockRegistryObject<NativeMachineBlock<ExtraNatureAltarFactoryBlockEntity>, BlockItem> ABSOLUTE_BLOCK =
            register("absolute_nature_altar_factory", ABSOLUTE_TYPE);
    public static final BlockRegistryObject<NativeMachineBlock<ExtraNatureAltarFactoryBlockEntity>, BlockItem> SUPREME_BLOCK =
            register("supreme_nature_altar_factory", SUPREME_TYPE);
    public static final BlockRegistryObject<NativeMachineBlock<ExtraNatureAltarFactoryBlockEntity>, BlockItem> COSMIC_BLOCK =
            register("cosmic_nature_altar_factory", COSMIC_TYPE);
    public static final BlockRegistryObject<NativeMachineBlock<ExtraNatureAltarFactoryBlockEntity>, BlockItem> INFINITE_BLOCK =
            register("infinite_nature_altar_factory", INFINITE_TYPE);

    /**
     * Each tile type is built against its own block, and the block entity receives that block's
     * registry holder, so one class serves every tier.
     */
    public static final TileEntityTypeRegistryObject<ExtraNatureAltarFactoryBlockEntity> ABSOLUTE_TILE =
            tile(ABSOLUTE_BLOCK);
    public static final TileEntityTypeRegistryObject<ExtraNatureAltarFactoryBlockEntity> SUPREME_TILE =
            tile(SUPREME_BLOCK);
    public static final TileEntityTypeRegistryObject<ExtraNatureAltarFactoryBlockEntity> COSMIC_TILE =
            tile(COSMIC_BLOCK);
    public static final TileEntityTypeRegistryObject<ExtraNatureAltarFactoryBlockEntity> INFINITE_TILE =
            tile(INFINITE_BLOCK);

    private MekanismExtrasNatureAltarFactories() {
    }

    /**
     * Attaches the three deferred registers and the capability listener to the bus.
     */
    public static void register(IEventBus bus) {
        BLOCKS.register(bus);
        TILES.register(bus);
        CONTAINERS.register(bus);
        bus.addListener(MekanismExtrasNatureAltarFactories::registerCapabilities);
        // Gives the ultimate factory type from NaturesAuraRegistries the same upgradeable
        // attribute that createType uses, aimed at the absolute block, so the tier chain continues
        // from that factory into this one.
        NaturesAuraRegistries.ULTIMATE_NATURE_ALTAR_FACTORY_TYPE.add(
                new ExtraAttributeUpgradeable(() -> ABSOLUTE_BLOCK));
    }

    /**
     * Exposes the Nature's Aura container capability on all four tile types and passes the queried
     * side straight to getAuraContainer. tile.get() is read here, inside the event, after the
     * deferred registers have been attached.
     */
    private static void registerCapabilities(RegisterCapabilitiesEvent event) {
        for (TileEntityTypeRegistryObject<ExtraNatureAltarFactoryBlockEntity> tile :
                List.of(ABSOLUTE_TILE, SUPREME_TILE, COSMIC_TILE, INFINITE_TILE)) {
            event.registerBlockEntity(NaturesAuraAPI.AURA_CONTAINER_BLOCK_CAPABILITY,
                    tile.get(),
                    (blockEntity, side) -> blockEntity.getAuraContainer(side));
        }
    }

    /**
     * Builds a factory machine on Mekanism's SMELTING factory type with the shared container as
     * its GUI. Energy per tick and capacity are config suppliers read lazily, and capacity scales
     * with tier.processes. Side config covers items and energy only. Speed, energy and the
     * creative magic upgrade are supported, and the tier is recorded through ExtraAttributeTier.
     */
    private static Machine.FactoryMachine<ExtraNatureAltarFactoryBlockEntity>
    createType(
            Supplier<TileEntityTypeRegistryObject<ExtraNatureAltarFactoryBlockEntity>> tile,
            MagicLang lang, ExtraFactoryTier tier,
            Supplier<BlockRegistryObject<?, ?>> next
    ) {
        Machine.MachineBuilder<Machine.FactoryMachine<ExtraNatureAltarFactoryBlockEntity>,
                ExtraNatureAltarFactoryBlockEntity, ?> builder = Machine.MachineBuilder
                .createFactoryMachine(tile, lang, FactoryType.SMELTING)
                .withGui(() -> NATURE_ALTAR_FACTORY_CONTAINER)
                .withEnergyConfig(() -> NatureAuraMachineConfig.ALTAR_BASE_ENERGY_PER_TICK,
                        () -> NatureAuraMachineConfig.altarFactoryEnergyCapacity(tier.processes))
                .withSideConfig(TransmissionType.ITEM, TransmissionType.ENERGY)
                .withSupportedUpgrades(Upgrade.SPEED, Upgrade.ENERGY, MagicUpgrades.creativeMagic())
                .with(new ExtraAttributeTier(tier));
        // Only tiers with a following block get an upgrade target.
        if (next != null) {
            builder.with(new ExtraAttributeUpgradeable(next));
        }
        return builder.build();
    }

    /**
     * Every tier uses the same block properties: strength 4.0, drops only with the correct tool,
     * and no occlusion. The supplier defers building the block until registration time.
     */
    private static BlockRegistryObject<NativeMachineBlock<ExtraNatureAltarFactoryBlockEntity>,
            BlockItem> register(
                    String name, Machine.FactoryMachine<ExtraNatureAltarFactoryBlockEntity> type
            ) {
        return BLOCKS.register(name, () -> new NativeMachineBlock<>(type,
                BlockBehaviour.Properties.of()
                        .strength(4.0F)
                        .requiresCorrectToolForDrops()
                        .noOcclusion()));
    }

    /**
     * The block entity factory calls block.get() each time it builds an entity, so it only works
     * after block registration. Server ticking goes through Mekanism's shared tickServer, and no
     * client ticker is set.
     */
    private static TileEntityTypeRegistryObject<ExtraNatureAltarFactoryBlockEntity> tile(
            BlockRegistryObject<?, ?> block
    ) {
        return TILES.mekBuilder(block,
                        (pos, state) -> new ExtraNatureAltarFactoryBlockEntity(
                                block.get().builtInRegistryHolder(), pos, state))
                .serverTicker((level, pos, state, tile) -> TileEntityMekanism.tickServer(
                        level, pos, state, tile))
                .build();
    }
}
