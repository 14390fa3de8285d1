// Stand-in for Minecraft's BuiltInRegistries: only the members this mod calls.
package net.minecraft.core.registries;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.material.Fluid;

public class BuiltInRegistries {
    private static final ResourceLocation AIR = ResourceLocation.withDefaultNamespace("air");

    public static final Registry<Block> BLOCK = new MappedRegistry<>(Registries.BLOCK, AIR, () -> Blocks.AIR.getClass());
    public static final Registry<Item> ITEM = new MappedRegistry<>(Registries.ITEM, AIR, () -> Items.AIR.getClass());
    public static final Registry<BlockEntityType<?>> BLOCK_ENTITY_TYPE =
            new MappedRegistry<>(Registries.BLOCK_ENTITY_TYPE, null, null);
    public static final Registry<MenuType<?>> MENU = new MappedRegistry<>(Registries.MENU, null, null);
    /**
     * No default here; the game's entity type registry falls back to pig.
     */
    public static final Registry<EntityType<?>> ENTITY_TYPE = new MappedRegistry<>(Registries.ENTITY_TYPE, null,
            () -> EntityType.PLAYER.getClass());
    /**
     * No default here; the game's fluid registry falls back to empty.
     */
    public static final Registry<Fluid> FLUID = new MappedRegistry<>(Registries.FLUID, null, null);
    public static final Registry<net.minecraft.world.item.alchemy.Potion> POTION = new MappedRegistry<>(Registries.POTION, null, null);
}
