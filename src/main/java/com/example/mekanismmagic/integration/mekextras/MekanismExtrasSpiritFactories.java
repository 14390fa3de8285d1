/*
 * Holds the registry objects of the Mekanism Extras spirit factory tiers, built by one
 * ExtraFactoryTiers from the spirit tile, its menu and the spirit recipe's energy constants.
 * Loading the class builds all the tiers, and register then hands them to the mod bus once.
 */
package com.example.mekanismmagic.integration.mekextras;

import com.example.mekanismmagic.NativeMekanismRegistries;
import com.example.mekanismmagic.block.NativeMachineBlock;
import com.example.mekanismmagic.integration.occultism.SpiritFactoryRecipe;
import com.jerry.mekextras.common.tier.ExtraFactoryTier;

import mekanism.common.registration.impl.BlockRegistryObject;
import mekanism.common.registration.impl.ContainerTypeRegistryObject;
import mekanism.common.registration.impl.TileEntityTypeRegistryObject;

import net.minecraft.world.item.BlockItem;
import net.neoforged.bus.api.IEventBus;

/**
 * Registers the four spirit factory tiers of Mekanism Extras (absolute, supreme, cosmic, infinite)
 * and their shared menu under the mekanism_magic namespace; the ultimate spirit factory upgrades
 * into the absolute one.
 */
public final class MekanismExtrasSpiritFactories {
    /**
     * Must stay above the public fields: static initializers run top to bottom, and the fields
     * below read TIERS.
     */
    private static final ExtraFactoryTiers<ExtraSpiritFactoryBlockEntity, ExtraSpiritFactoryContainer> TIERS = new ExtraFactoryTiers<>(
            "spirit_factory", ExtraSpiritFactoryBlockEntity.class, ExtraSpiritFactoryContainer::new, ExtraSpiritFactoryBlockEntity::new,
            () -> SpiritFactoryRecipe.ENERGY_PER_TICK, processes -> SpiritFactoryRecipe.ENERGY_PER_PROCESS * processes);

    /**
     * The one menu type shared by every tier; ExtraSpiritFactoryContainer passes it to its
     * superclass.
     */
    public static final ContainerTypeRegistryObject<ExtraSpiritFactoryContainer> SPIRIT_FACTORY_CONTAINER = TIERS.container;

    /**
     * Block handles for each tier, taken from the map the constructor filled for every tier.
     */
    public static final BlockRegistryObject<NativeMachineBlock<ExtraSpiritFactoryBlockEntity>, BlockItem> ABSOLUTE_BLOCK =
            TIERS.block(ExtraFactoryTier.ABSOLUTE);
    public static final BlockRegistryObject<NativeMachineBlock<ExtraSpiritFactoryBlockEntity>, BlockItem> SUPREME_BLOCK =
            TIERS.block(ExtraFactoryTier.SUPREME);
    public static final BlockRegistryObject<NativeMachineBlock<ExtraSpiritFactoryBlockEntity>, BlockItem> COSMIC_BLOCK =
            TIERS.block(ExtraFactoryTier.COSMIC);
    public static final BlockRegistryObject<NativeMachineBlock<ExtraSpiritFactoryBlockEntity>, BlockItem> INFINITE_BLOCK =
            TIERS.block(ExtraFactoryTier.INFINITE);

    /**
     * Tile types for each tier; each creates ExtraSpiritFactoryBlockEntity, which reads its tier
     * from its block's attribute.
     */
    public static final TileEntityTypeRegistryObject<ExtraSpiritFactoryBlockEntity> ABSOLUTE_TILE = TIERS.tile(ExtraFactoryTier.ABSOLUTE);
    public static final TileEntityTypeRegistryObject<ExtraSpiritFactoryBlockEntity> SUPREME_TILE = TIERS.tile(ExtraFactoryTier.SUPREME);
    public static final TileEntityTypeRegistryObject<ExtraSpiritFactoryBlockEntity> COSMIC_TILE = TIERS.tile(ExtraFactoryTier.COSMIC);
    public static final TileEntityTypeRegistryObject<ExtraSpiritFactoryBlockEntity> INFINITE_TILE = TIERS.tile(ExtraFactoryTier.INFINITE);

    private MekanismExtrasSpiritFactories() {
    }

    public static void register(IEventBus bus) {
        // Links the ultimate spirit factory type to the absolute tier as its upgrade.
        TIERS.register(bus, NativeMekanismRegistries.ULTIMATE_SPIRIT_FACTORY_TYPE);
    }
}
