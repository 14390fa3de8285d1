package com.example.mekanismmagic;

import mekanism.common.registration.impl.BlockDeferredRegister;
import mekanism.common.registration.impl.ContainerTypeDeferredRegister;
import mekanism.common.registration.impl.TileEntityTypeDeferredRegister;

import net.neoforged.bus.api.IEventBus;

/**
 * The registers of the mod's own machines that belong to no integration (ritual engine,
 * dimension miner, spirit factories), all in the mekanism_magic namespace.
 */
public final class NativeMekanismRegistries {
    public static final BlockDeferredRegister BLOCKS = new BlockDeferredRegister(MekanismMagic.MODID);
    public static final TileEntityTypeDeferredRegister TILES = new TileEntityTypeDeferredRegister(MekanismMagic.MODID);
    public static final ContainerTypeDeferredRegister CONTAINERS = new ContainerTypeDeferredRegister(MekanismMagic.MODID);

    private NativeMekanismRegistries() {
    }

    public static void register(IEventBus modBus) {
        BLOCKS.register(modBus);
        TILES.register(modBus);
        CONTAINERS.register(modBus);
    }
}
