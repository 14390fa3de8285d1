/*
 * Builds and registers, for one base factory, a block and tile type for every ExtraFactoryTier,
 * plus one menu they all share. The constructor fills the registers and the two tier maps;
 * register must then be called on the mod bus, and it also links the base factory's ultimate tier
 * into the chain. Each tier's machine type reaches its tile, its menu and the next tier's block
 * through suppliers, which resolve only after all tiers exist.
 */
package com.example.mekanismmagic.integration.mekextras;

import com.example.mekanismmagic.block.NativeMachineBlock;
import com.jerry.mekextras.common.block.attribute.ExtraAttributeTier;
import com.jerry.mekextras.common.block.attribute.ExtraAttributeUpgradeable;
import com.jerry.mekextras.common.tier.ExtraFactoryTier;

import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;
import java.util.function.IntToLongFunction;
import java.util.function.LongSupplier;

import mekanism.api.Upgrade;
import mekanism.common.content.blocktype.FactoryType;
import mekanism.common.content.blocktype.Machine.FactoryMachine;
import mekanism.common.content.blocktype.Machine.MachineBuilder;
import mekanism.common.lib.transmitter.TransmissionType;
import mekanism.common.registration.impl.BlockDeferredRegister;
import mekanism.common.registration.impl.BlockRegistryObject;
import mekanism.common.registration.impl.ContainerTypeDeferredRegister;
import mekanism.common.registration.impl.ContainerTypeDeferredRegister.TileContainerFactory;
import mekanism.common.registration.impl.ContainerTypeRegistryObject;
import mekanism.common.registration.impl.TileEntityTypeDeferredRegister;
import mekanism.common.registration.impl.TileEntityTypeRegistryObject;
import mekanism.common.tile.base.TileEntityMekanism;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.IEventBus;

/**
 * The four Mekanism Extras tiers (absolute, supreme, cosmic, infinite) of a base factory of this
 * mod: their blocks, tiles and shared menu under the mekanism_magic namespace, each tier upgrading
 * into the next; and the tier such a factory's tile has.
 */
final class ExtraFactoryTiers<TILE extends TileEntityMekanism, CONTAINER extends AbstractContainerMenu> {
    private final BlockDeferredRegister blocks = new BlockDeferredRegister("mekanism_magic");
    private final TileEntityTypeDeferredRegister tiles = new TileEntityTypeDeferredRegister("mekanism_magic");
    private final ContainerTypeDeferredRegister containers = new ContainerTypeDeferredRegister("mekanism_magic");
    /**
     * EnumMaps keyed by tier; the constructor fills them for every tier, so block and tile return
     * non-null for any real tier.
     */
    private final Map<ExtraFactoryTier, BlockRegistryObject<NativeMachineBlock<TILE>, BlockItem>> tierBlocks =
            new EnumMap<>(ExtraFactoryTier.class);
    private final Map<ExtraFactoryTier, TileEntityTypeRegistryObject<TILE>> tierTiles = new EnumMap<>(ExtraFactoryTier.class);
    private final String factory;
    final ContainerTypeRegistryObject<CONTAINER> container;

    /** Creates a tier's tile. */
    @FunctionalInterface
    interface TileFactory<TILE> {
        TILE create(Holder<Block> block, BlockPos pos, BlockState state);
    }

    /** factory names the base factory ("spirit_factory"); the menu is registered as "extra_" + factory. */
    ExtraFactoryTiers(String factory, Class<TILE> tileClass, TileContainerFactory<TILE, CONTAINER> menu, TileFactory<TILE> tile,
            LongSupplier energyPerTick, IntToLongFunction energyCapacity) {
        this.factory = factory;
        // Registered before the tier loops; each machine type's GUI supplier reads this field.
        container = containers.register("extra_" + factory, tileClass, menu);
        for (ExtraFactoryTier tier : ExtraFactoryTier.values()) {
            // A separate type is built eagerly for each tier and captured by that tier's block
            // supplier.
            FactoryMachine<TILE> type = createType(tier, energyPerTick, energyCapacity);
            tierBlocks.put(tier, blocks.register(name(tier), () -> new NativeMachineBlock<>(type,
                    BlockBehaviour.Properties.of().strength(4.0F).requiresCorrectToolForDrops().noOcclusion())));
        }
        // A second pass, because the tile builder takes the tier's block registry object that the
        // first pass stored.
        for (ExtraFactoryTier tier : ExtraFactoryTier.values()) {
            BlockRegistryObject<NativeMachineBlock<TILE>, BlockItem> block = tierBlocks.get(tier);
            // block.get() runs only when a tile is created, after the blocks are registered, and
            // hands the tile its block's holder.
            tierTiles.put(tier, tiles.mekBuilder(block, (pos, state) -> tile.create(block.get().builtInRegistryHolder(), pos, state))
                    .serverTicker((level, pos, state, ticking) -> TileEntityMekanism.tickServer(level, pos, state, ticking))
                    .build());
        }
    }

    /** The extra tier the machine's block type carries; absolute when it carries none. */
    static ExtraFactoryTier of(TileEntityMekanism tile) {
        ExtraAttributeTier attribute = tile.getMachineType() == null ? null : tile.getMachineType().get(ExtraAttributeTier.class);
        return attribute == null ? ExtraFactoryTier.ABSOLUTE : attribute.tier();
    }

    BlockRegistryObject<NativeMachineBlock<TILE>, BlockItem> block(ExtraFactoryTier tier) {
        return tierBlocks.get(tier);
    }

    TileEntityTypeRegistryObject<TILE> tile(ExtraFactoryTier tier) {
        return tierTiles.get(tier);
    }

    /** Registers the tiers, and has the base factory's ultimate tier upgrade into the absolute one. */
    void register(IEventBus bus, FactoryMachine<?> ultimate) {
        blocks.register(bus);
        tiles.register(bus);
        containers.register(bus);
        // Adds the upgrade attribute to the base factory's ultimate type from here, so its upgrade
        // target becomes this class's absolute block.
        ultimate.add(new ExtraAttributeUpgradeable(() -> block(ExtraFactoryTier.ABSOLUTE)));
    }

    private FactoryMachine<TILE> createType(ExtraFactoryTier tier, LongSupplier energyPerTick, IntToLongFunction energyCapacity) {
        MachineBuilder<FactoryMachine<TILE>, TILE, ?> builder =
                MachineBuilder.createFactoryMachine(() -> tile(tier), () -> "description.mekanism_magic." + name(tier), FactoryType.SMELTING)
                        .withGui(() -> container)
                        .withEnergyConfig(energyPerTick, () -> energyCapacity.applyAsLong(tier.processes))
                        .withSideConfig(TransmissionType.ITEM, TransmissionType.ENERGY)
                        .withSupportedUpgrades(Upgrade.SPEED, Upgrade.ENERGY)
                        .with(new ExtraAttributeTier(tier));
        if (tier != ExtraFactoryTier.INFINITE) {
            // Chains each tier to the next declared constant, e.g. ABSOLUTE to SUPREME; the
            // INFINITE check keeps ordinal + 1 inside values() for the last tier.
            builder.with(new ExtraAttributeUpgradeable(() -> block(ExtraFactoryTier.values()[tier.ordinal() + 1])));
        }
        return builder.build();
    }

    private String name(ExtraFactoryTier tier) {
        // E.g. ABSOLUTE with factory "spirit_factory" gives "absolute_spirit_factory", which is
        // used as the block id and in the description key.
        return tier.name().toLowerCase(Locale.ROOT) + "_" + factory;
    }
}
