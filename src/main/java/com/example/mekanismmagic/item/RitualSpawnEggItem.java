/*
 * Adds no behaviour to Item. Every setting comes from the Properties passed to the constructor.
 */
package com.example.mekanismmagic.item;

import net.minecraft.world.item.Item;

/**
 * The spawn egg the animal spawner processor makes for entities without a spawn egg of their own.
 * The entity it stands for is the "id" entry of the stack's ENTITY_DATA (see AnimalSpawnEggs).
 */
public class RitualSpawnEggItem extends Item {

    public RitualSpawnEggItem(Properties properties) {
        super(properties);
    }
}
