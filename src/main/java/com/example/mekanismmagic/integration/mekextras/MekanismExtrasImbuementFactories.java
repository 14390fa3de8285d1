/*
 * Holds the registry objects of the Mekanism Extras imbuement factory tiers, built by one
 * ExtraFactoryTiers from the imbuement tile, its menu and the Ars Nouveau energy settings. Loading
 * the class runs that construction, and register must then be called once on the mod bus. The
 * public fields are handles that resolve once the registries are filled.
 */
package com.example.mekanismmagic.integration.mekextras;

import com.example.mekanismmagic.block.NativeMachineBlock;
import com.example.mekanismmagic.integration.arsnouveau.ArsNouveauMachineConfig;
import com.example.mekanismmagic.integration.arsnouveau.ArsNouveauRegistries;
import com.jerry.mekextras.common.tier.ExtraFactoryTier;

import mekanism.common.registration.impl.BlockRegistryObject;
import mekanism.common.registration.impl.ContainerTypeRegistryObject;
import mekanism.common.registration.impl.TileEntityTypeRegistryObject;

import net.minecraft.world.item.BlockItem;
import net.neoforged.bus.api.IEventBus;

/**
 * Registers the four imbuement factory tiers of Mekanism Extras (absolute, supreme, cosmic, infinite)
 * and their shared menu under the mekanism_magic namespace; the ultimate imbuement factory upgrades
 * into the absolute one.
 */
public final class MekanismExtrasImbuementFactories {
    /**
     * Declared before the public fields because static fields initialize in text order; placed
     * after them, the fields would read a null TIERS.
     */
    private static final ExtraFactoryTiers<ExtraImbuementFactoryBlockEntity, ExtraImbuementFactoryContainer> TIERS =
            new ExtraFactoryTiers<>("imbuement_factory", ExtraImbuementFactoryBlockEntity.class, ExtraImbuementFactoryContainer::new,
                    ExtraImbuementFactoryBlockEntity::new,
                    () -> ArsNouveauMachineConfig.IMBUEMENT_BASE_ENERGY_PER_TICK, ArsNouveauMachineConfig::imbuementEnergyCapacity);

    /**
     * One menu type serves all four tiers.
     */
    public static final ContainerTypeRegistryObject<ExtraImbuementFactoryContainer> IMBUEMENT_FACTORY_CONTAINER = TIERS.container;

    /**
     * Read from TIERS' maps, which the constructor filled for every tier, so none of these is
     * null.
     */
    public static final BlockRegistryObject<NativeMachineBlock<ExtraImbuementFactoryBlockEntity>, BlockItem> ABSOLUTE_BLOCK =
            TIERS.block(ExtraFactoryTier.ABSOLUTE);
    public static final BlockRegistryObject<NativeMachineBlock<ExtraImbuementFactoryBlockEntity>, BlockItem> SUPREME_BLOCK =
            TIERS.block(ExtraFactoryTier.SUPREME);
    public static final BlockRegistryObject<NativeMachineBlock<ExtraImbuementFactoryBlockEntity>, BlockItem> COSMIC_BLOCK =
            TIERS.block(ExtraFactoryTier.COSMIC);
    public static final BlockRegistryObject<NativeMachineBlock<ExtraImbuementFactoryBlockEntity>, BlockItem> INFINITE_BLOCK =
            TIERS.block(ExtraFactoryTier.INFINITE);

    public static final TileEntityTypeRegistryObject<ExtraImbuementFactoryBlockEntity> ABSOLUTE_TILE = TIERS.tile(ExtraFactoryTier.ABSOLUTE);
    public static final TileEntityTypeRegistryObject<ExtraImbuementFactoryBlockEntity> SUPREME_TILE = TIERS.tile(ExtraFactoryTier.SUPREME);
    public static final TileEntityTypeRegistryObject<ExtraImbuementFactoryBlockEntity> COSMIC_TILE = TIERS.tile(ExtraFactoryTier.COSMIC);
    public static final TileEntityTypeRegistryObject<ExtraImbuementFactoryBlockEntity> INFINITE_TILE = TIERS.tile(ExtraFactoryTier.INFINITE);

    private MekanismExtrasImbuementFactories() {
    }

    public static void register(IEventBus bus) {
        // Also gives the ultimate imbuement factory type its upgrade into the absolute tier.
        TIERS.register(bus, ArsNouveauRegistries.ULTIMATE_IMBUEMENT_FACTORY_TYPE);
    }
}
