package com.example.mekanismmagic.integration.mekextras;

import com.example.mekanismmagic.block.NativeMachineBlock;
import com.example.mekanismmagic.integration.arsnouveau.ArsNouveauMachineConfig;
import com.example.mekanismmagic.integration.arsnouveau.ArsNouveauRegistries;
import com.jerry.mekextras.common.block.attribute.ExtraAttributeTier;
import com.jerry.mekextras.common.block.attribute.ExtraAttributeUpgradeable;
import com.jerry.mekextras.common.tier.ExtraFactoryTier;

import java.util.Locale;
import java.util.function.Supplier;

import mekanism.api.Upgrade;
import mekanism.common.content.blocktype.FactoryType;
import mekanism.common.content.blocktype.Machine.FactoryMachine;
import mekanism.common.content.blocktype.Machine.MachineBuilder;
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

/**
 * Registers the four imbuement factory tiers of Mekanism Extras (absolute, supreme, cosmic,
 * infinite) and their shared menu under the mekanism_magic namespace; the ultimate imbuement
 * factory upgrades into the absolute one.
 */
public final class MekanismExtrasImbuementFactories {
    private static final BlockDeferredRegister BLOCKS = new BlockDeferredRegister("mekanism_magic");
    private static final TileEntityTypeDeferredRegister TILES = new TileEntityTypeDeferredRegister("mekanism_magic");
    private static final ContainerTypeDeferredRegister CONTAINERS = new ContainerTypeDeferredRegister("mekanism_magic");

    public static final ContainerTypeRegistryObject<ExtraImbuementFactoryContainer> IMBUEMENT_FACTORY_CONTAINER =
            CONTAINERS.register("extra_imbuement_factory", ExtraImbuementFactoryBlockEntity.class, ExtraImbuementFactoryContainer::new);

    public static final FactoryMachine<ExtraImbuementFactoryBlockEntity> ABSOLUTE_TYPE = createType(ExtraFactoryTier.ABSOLUTE,
            () -> MekanismExtrasImbuementFactories.ABSOLUTE_TILE, () -> MekanismExtrasImbuementFactories.SUPREME_BLOCK);
    public static final FactoryMachine<ExtraImbuementFactoryBlockEntity> SUPREME_TYPE = createType(ExtraFactoryTier.SUPREME,
            () -> MekanismExtrasImbuementFactories.SUPREME_TILE, () -> MekanismExtrasImbuementFactories.COSMIC_BLOCK);
    public static final FactoryMachine<ExtraImbuementFactoryBlockEntity> COSMIC_TYPE = createType(ExtraFactoryTier.COSMIC,
            () -> MekanismExtrasImbuementFactories.COSMIC_TILE, () -> MekanismExtrasImbuementFactories.INFINITE_BLOCK);
    public static final FactoryMachine<ExtraImbuementFactoryBlockEntity> INFINITE_TYPE = createType(ExtraFactoryTier.INFINITE,
            () -> MekanismExtrasImbuementFactories.INFINITE_TILE, null);

    public static final BlockRegistryObject<NativeMachineBlock<ExtraImbuementFactoryBlockEntity>, BlockItem> ABSOLUTE_BLOCK =
            block(ExtraFactoryTier.ABSOLUTE, ABSOLUTE_TYPE);
    public static final BlockRegistryObject<NativeMachineBlock<ExtraImbuementFactoryBlockEntity>, BlockItem> SUPREME_BLOCK =
            block(ExtraFactoryTier.SUPREME, SUPREME_TYPE);
    public static final BlockRegistryObject<NativeMachineBlock<ExtraImbuementFactoryBlockEntity>, BlockItem> COSMIC_BLOCK =
            block(ExtraFactoryTier.COSMIC, COSMIC_TYPE);
    public static final BlockRegistryObject<NativeMachineBlock<ExtraImbuementFactoryBlockEntity>, BlockItem> INFINITE_BLOCK =
            block(ExtraFactoryTier.INFINITE, INFINITE_TYPE);

    public static final TileEntityTypeRegistryObject<ExtraImbuementFactoryBlockEntity> ABSOLUTE_TILE = tile(ABSOLUTE_BLOCK);
    public static final TileEntityTypeRegistryObject<ExtraImbuementFactoryBlockEntity> SUPREME_TILE = tile(SUPREME_BLOCK);
    public static final TileEntityTypeRegistryObject<ExtraImbuementFactoryBlockEntity> COSMIC_TILE = tile(COSMIC_BLOCK);
    public static final TileEntityTypeRegistryObject<ExtraImbuementFactoryBlockEntity> INFINITE_TILE = tile(INFINITE_BLOCK);

    private MekanismExtrasImbuementFactories() {
    }

    public static void register(IEventBus bus) {
        BLOCKS.register(bus);
        TILES.register(bus);
        CONTAINERS.register(bus);
        ArsNouveauRegistries.ULTIMATE_IMBUEMENT_FACTORY_TYPE.add(new ExtraAttributeUpgradeable(() -> ABSOLUTE_BLOCK));
    }

    private static FactoryMachine<ExtraImbuementFactoryBlockEntity> createType(ExtraFactoryTier tier,
            Supplier<TileEntityTypeRegistryObject<ExtraImbuementFactoryBlockEntity>> tile, Supplier<BlockRegistryObject<?, ?>> next) {
        MachineBuilder<FactoryMachine<ExtraImbuementFactoryBlockEntity>, ExtraImbuementFactoryBlockEntity, ?> builder =
                MachineBuilder.createFactoryMachine(tile, () -> "description.mekanism_magic." + name(tier), FactoryType.SMELTING)
                        .withGui(() -> IMBUEMENT_FACTORY_CONTAINER)
                        .withEnergyConfig(() -> ArsNouveauMachineConfig.IMBUEMENT_BASE_ENERGY_PER_TICK,
                                () -> ArsNouveauMachineConfig.imbuementEnergyCapacity(tier.processes))
                        .withSideConfig(TransmissionType.ITEM, TransmissionType.ENERGY)
                        .withSupportedUpgrades(Upgrade.SPEED, Upgrade.ENERGY)
                        .with(new ExtraAttributeTier(tier));
        if (next != null) {
            builder.with(new ExtraAttributeUpgradeable(next));
        }
        return builder.build();
    }

    private static String name(ExtraFactoryTier tier) {
        return tier.name().toLowerCase(Locale.ROOT) + "_imbuement_factory";
    }

    private static BlockRegistryObject<NativeMachineBlock<ExtraImbuementFactoryBlockEntity>, BlockItem> block(ExtraFactoryTier tier,
            FactoryMachine<ExtraImbuementFactoryBlockEntity> type) {
        return BLOCKS.register(name(tier), () -> new NativeMachineBlock<>(type,
                BlockBehaviour.Properties.of().strength(4.0F).requiresCorrectToolForDrops().noOcclusion()));
    }

    private static TileEntityTypeRegistryObject<ExtraImbuementFactoryBlockEntity> tile(
            BlockRegistryObject<NativeMachineBlock<ExtraImbuementFactoryBlockEntity>, BlockItem> block) {
        return TILES.mekBuilder(block, (pos, state) -> new ExtraImbuementFactoryBlockEntity(block.get().builtInRegistryHolder(), pos, state))
                .serverTicker((level, pos, state, tile) -> TileEntityMekanism.tickServer(level, pos, state, tile))
                .build();
    }
}
