package com.example.mekanismmagic.integration.mekextras;

import com.example.mekanismmagic.NativeMekanismRegistries;
import com.example.mekanismmagic.block.NativeMachineBlock;
import com.example.mekanismmagic.integration.occultism.SpiritFactoryRecipe;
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
 * Registers the four spirit factory tiers of Mekanism Extras (absolute, supreme, cosmic, infinite)
 * and their shared menu under the mekanism_magic namespace; the ultimate spirit factory upgrades
 * into the absolute one.
 */
public final class MekanismExtrasSpiritFactories {
    private static final BlockDeferredRegister BLOCKS = new BlockDeferredRegister("mekanism_magic");
    private static final TileEntityTypeDeferredRegister TILES = new TileEntityTypeDeferredRegister("mekanism_magic");
    private static final ContainerTypeDeferredRegister CONTAINERS = new ContainerTypeDeferredRegister("mekanism_magic");

    public static final ContainerTypeRegistryObject<ExtraSpiritFactoryContainer> SPIRIT_FACTORY_CONTAINER =
            CONTAINERS.register("extra_spirit_factory", ExtraSpiritFactoryBlockEntity.class, ExtraSpiritFactoryContainer::new);

    public static final FactoryMachine<ExtraSpiritFactoryBlockEntity> ABSOLUTE_TYPE = createType(ExtraFactoryTier.ABSOLUTE,
            () -> MekanismExtrasSpiritFactories.ABSOLUTE_TILE, () -> MekanismExtrasSpiritFactories.SUPREME_BLOCK);
    public static final FactoryMachine<ExtraSpiritFactoryBlockEntity> SUPREME_TYPE = createType(ExtraFactoryTier.SUPREME,
            () -> MekanismExtrasSpiritFactories.SUPREME_TILE, () -> MekanismExtrasSpiritFactories.COSMIC_BLOCK);
    public static final FactoryMachine<ExtraSpiritFactoryBlockEntity> COSMIC_TYPE = createType(ExtraFactoryTier.COSMIC,
            () -> MekanismExtrasSpiritFactories.COSMIC_TILE, () -> MekanismExtrasSpiritFactories.INFINITE_BLOCK);
    public static final FactoryMachine<ExtraSpiritFactoryBlockEntity> INFINITE_TYPE = createType(ExtraFactoryTier.INFINITE,
            () -> MekanismExtrasSpiritFactories.INFINITE_TILE, null);

    public static final BlockRegistryObject<NativeMachineBlock<ExtraSpiritFactoryBlockEntity>, BlockItem> ABSOLUTE_BLOCK =
            block(ExtraFactoryTier.ABSOLUTE, ABSOLUTE_TYPE);
    public static final BlockRegistryObject<NativeMachineBlock<ExtraSpiritFactoryBlockEntity>, BlockItem> SUPREME_BLOCK =
            block(ExtraFactoryTier.SUPREME, SUPREME_TYPE);
    public static final BlockRegistryObject<NativeMachineBlock<ExtraSpiritFactoryBlockEntity>, BlockItem> COSMIC_BLOCK =
            block(ExtraFactoryTier.COSMIC, COSMIC_TYPE);
    public static final BlockRegistryObject<NativeMachineBlock<ExtraSpiritFactoryBlockEntity>, BlockItem> INFINITE_BLOCK =
            block(ExtraFactoryTier.INFINITE, INFINITE_TYPE);

    public static final TileEntityTypeRegistryObject<ExtraSpiritFactoryBlockEntity> ABSOLUTE_TILE = tile(ABSOLUTE_BLOCK);
    public static final TileEntityTypeRegistryObject<ExtraSpiritFactoryBlockEntity> SUPREME_TILE = tile(SUPREME_BLOCK);
    public static final TileEntityTypeRegistryObject<ExtraSpiritFactoryBlockEntity> COSMIC_TILE = tile(COSMIC_BLOCK);
    public static final TileEntityTypeRegistryObject<ExtraSpiritFactoryBlockEntity> INFINITE_TILE = tile(INFINITE_BLOCK);

    private MekanismExtrasSpiritFactories() {
    }

    public static void register(IEventBus bus) {
        BLOCKS.register(bus);
        TILES.register(bus);
        CONTAINERS.register(bus);
        NativeMekanismRegistries.ULTIMATE_SPIRIT_FACTORY_TYPE.add(new ExtraAttributeUpgradeable(() -> ABSOLUTE_BLOCK));
    }

    private static FactoryMachine<ExtraSpiritFactoryBlockEntity> createType(ExtraFactoryTier tier,
            Supplier<TileEntityTypeRegistryObject<ExtraSpiritFactoryBlockEntity>> tile, Supplier<BlockRegistryObject<?, ?>> next) {
        MachineBuilder<FactoryMachine<ExtraSpiritFactoryBlockEntity>, ExtraSpiritFactoryBlockEntity, ?> builder =
                MachineBuilder.createFactoryMachine(tile, () -> "description.mekanism_magic." + name(tier), FactoryType.SMELTING)
                        .withGui(() -> SPIRIT_FACTORY_CONTAINER)
                        .withEnergyConfig(() -> SpiritFactoryRecipe.ENERGY_PER_TICK,
                                () -> SpiritFactoryRecipe.ENERGY_PER_PROCESS * tier.processes)
                        .withSideConfig(TransmissionType.ITEM, TransmissionType.ENERGY)
                        .withSupportedUpgrades(Upgrade.SPEED, Upgrade.ENERGY)
                        .with(new ExtraAttributeTier(tier));
        if (next != null) {
            builder.with(new ExtraAttributeUpgradeable(next));
        }
        return builder.build();
    }

    private static String name(ExtraFactoryTier tier) {
        return tier.name().toLowerCase(Locale.ROOT) + "_spirit_factory";
    }

    private static BlockRegistryObject<NativeMachineBlock<ExtraSpiritFactoryBlockEntity>, BlockItem> block(ExtraFactoryTier tier,
            FactoryMachine<ExtraSpiritFactoryBlockEntity> type) {
        return BLOCKS.register(name(tier), () -> new NativeMachineBlock<>(type,
                BlockBehaviour.Properties.of().strength(4.0F).requiresCorrectToolForDrops().noOcclusion()));
    }

    private static TileEntityTypeRegistryObject<ExtraSpiritFactoryBlockEntity> tile(
            BlockRegistryObject<NativeMachineBlock<ExtraSpiritFactoryBlockEntity>, BlockItem> block) {
        return TILES.mekBuilder(block, (pos, state) -> new ExtraSpiritFactoryBlockEntity(block.get().builtInRegistryHolder(), pos, state))
                .serverTicker((level, pos, state, tile) -> TileEntityMekanism.tickServer(level, pos, state, tile))
                .build();
    }
}
