/*
 * Gives JEI a subtype key for spawn eggs from the entity id stored in the stack's entity data, so
 * eggs split into separate entries only when they target different entities; an egg with no data,
 * a blank id or an id that does not parse yields no key and shares the default entry.
 */
package com.example.mekanismmagic.integration.naturesaura.client;

import mezz.jei.api.ingredients.subtypes.ISubtypeInterpreter;
import mezz.jei.api.ingredients.subtypes.UidContext;

import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

import org.jetbrains.annotations.Nullable;

/** 只有存在不同实体目标时才让 JEI 区分刷怪蛋堆叠。 */
final class AnimalSpawnEggSubtypeInterpreter implements ISubtypeInterpreter<ItemStack> {

    static final AnimalSpawnEggSubtypeInterpreter INSTANCE = new AnimalSpawnEggSubtypeInterpreter();

    private AnimalSpawnEggSubtypeInterpreter() {
    }

    @Nullable
    private static ResourceLocation target(ItemStack stack) {
        CustomData data = stack.get(DataComponents.ENTITY_DATA);
        String id = data == null ? "" : data.getUnsafe().getString("id");
        return id.isBlank() ? null : ResourceLocation.tryParse(id);
    }

    @Override
    public @Nullable Object getSubtypeData(ItemStack stack, UidContext context) {
        return target(stack);
    }

    @Override
    public String getLegacyStringSubtypeInfo(ItemStack stack, UidContext context) {
        ResourceLocation id = target(stack);
        // The legacy string form mirrors getSubtypeData, giving an empty string when there is no
        // target.
        return id == null ? "" : id.toString();
    }
}
