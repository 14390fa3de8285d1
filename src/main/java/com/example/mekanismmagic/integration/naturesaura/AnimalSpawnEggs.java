package com.example.mekanismmagic.integration.naturesaura;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.item.component.CustomData;

/** Validates entity types for spawn eggs and creates matching egg stacks. */
public final class AnimalSpawnEggs {

    private AnimalSpawnEggs() {}

    /** True only for a summonable, non-player entity type that survives a registry round-trip. */
    public static boolean supported(EntityType<?> type) {
        if (type == null || type == EntityType.PLAYER || !type.canSummon()) return false;
        ResourceLocation id = BuiltInRegistries.ENTITY_TYPE.getKey(type);
        // The round trip rejects types with no registry id and types whose id resolves to a
        // different registered type.
        return id != null
                && BuiltInRegistries.ENTITY_TYPE.getOptional(id).orElse(null) == type;
    }

    /** Prefers the type's own spawn egg; otherwise uses Nature's Aura's egg tagged with the entity id. */
    public static ItemStack forType(EntityType<?> type) {
        if (!supported(type)) return ItemStack.EMPTY;
        SpawnEggItem nativeEgg = SpawnEggItem.byId(type);
        // The native egg already knows its entity, so it carries no extra data.
        if (nativeEgg != null) return new ItemStack(nativeEgg);

        ItemStack result = new ItemStack(NaturesAuraRegistries.ANIMAL_SPAWN_EGG.get());
        CompoundTag data = new CompoundTag();
        // getKey cannot be null here, because supported() already required an id. The "id" entry
        // in ENTITY_DATA names the entity the egg spawns.
        data.putString("id", BuiltInRegistries.ENTITY_TYPE.getKey(type).toString());
        result.set(DataComponents.ENTITY_DATA, CustomData.of(data));
        return result;
    }
}
