/*
 * Registers the single provider with Jade: its server data for every Mekanism tile entity and its
 * tooltip component for every block. The provider itself then narrows both sides down to
 * automation machines.
 */
package com.example.mekanismmagic.integration.jade;

import mekanism.common.tile.base.TileEntityMekanism;

import net.minecraft.world.level.block.Block;

import snownee.jade.api.IWailaClientRegistration;
import snownee.jade.api.IWailaCommonRegistration;
import snownee.jade.api.IWailaPlugin;
import snownee.jade.api.WailaPlugin;

@WailaPlugin
public final class MekanismMagicJadePlugin implements IWailaPlugin {
    @Override
    public void register(IWailaCommonRegistration registration) {
        registration.registerBlockDataProvider(MagicMachineJadeProvider.INSTANCE, TileEntityMekanism.class);
    }

    @Override
    public void registerClient(IWailaClientRegistration registration) {
        registration.registerBlockComponent(MagicMachineJadeProvider.INSTANCE, Block.class);
    }
}
