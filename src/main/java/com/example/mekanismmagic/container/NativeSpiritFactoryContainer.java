/*
 * Ties the spirit factory tile to the mod's registered spirit factory menu type; the inventory
 * layout is Mekanism's default, as nothing is overridden.
 */
package com.example.mekanismmagic.container;

import com.example.mekanismmagic.NativeMekanismRegistries;
import com.example.mekanismmagic.blockentity.NativeSpiritFactoryBlockEntity;

import mekanism.common.inventory.container.tile.MekanismTileContainer;

import net.minecraft.world.entity.player.Inventory;

/** The menu of the spirit factories, shared by the four tiers. */
public final class NativeSpiritFactoryContainer extends MekanismTileContainer<NativeSpiritFactoryBlockEntity> {
    public NativeSpiritFactoryContainer(int id, Inventory inventory, NativeSpiritFactoryBlockEntity tile) {
        // Every tier comes through here with its own tile, so the one screen registered for this
        // menu type serves all four.
        super(NativeMekanismRegistries.SPIRIT_FACTORY_CONTAINER, id, inventory, tile);
    }
}
