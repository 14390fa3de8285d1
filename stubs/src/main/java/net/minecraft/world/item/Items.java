// Stand-in for Minecraft's Items: only the members this mod calls.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public class Items {
    public static final Item AIR = register("air", 64);
    public static final Item AMETHYST_SHARD = register("amethyst_shard", 64);
    public static final Item ARROW = register("arrow", 64);
    public static final Item BLACK_DYE = register("black_dye", 64);
    public static final Item BOOK = register("book", 64);
    public static final Item BOW = register("bow", 1);
    public static final Item CROSSBOW = register("crossbow", 1);
    public static final Item DEAD_BUSH = register("dead_bush", 64);
    public static final Item EGG = register("egg", 16);
    public static final Item ELYTRA = register("elytra", 1);
    public static final Item ENCHANTED_BOOK = register("enchanted_book", 1);
    public static final Item ENDER_EYE = register("ender_eye", 64);
    public static final Item ENDER_PEARL = register("ender_pearl", 16);
    public static final Item EXPERIENCE_BOTTLE = register("experience_bottle", 64);
    public static final Item FIREWORK_ROCKET = register("firework_rocket", 64);
    public static final Item FIRE_CHARGE = register("fire_charge", 64);
    public static final Item FISHING_ROD = register("fishing_rod", 1);
    public static final Item IRON_AXE = register("iron_axe", 1);
    public static final Item IRON_BOOTS = register("iron_boots", 1);
    public static final Item IRON_CHESTPLATE = register("iron_chestplate", 1);
    public static final Item IRON_HELMET = register("iron_helmet", 1);
    public static final Item IRON_HOE = register("iron_hoe", 1);
    public static final Item IRON_LEGGINGS = register("iron_leggings", 1);
    public static final Item IRON_PICKAXE = register("iron_pickaxe", 1);
    public static final Item IRON_SHOVEL = register("iron_shovel", 1);
    public static final Item IRON_SWORD = register("iron_sword", 1);
    public static final Item LINGERING_POTION = register("lingering_potion", 1);
    public static final Item SNOWBALL = register("snowball", 16);
    public static final Item SPECTRAL_ARROW = register("spectral_arrow", 64);
    public static final Item TIPPED_ARROW = register("tipped_arrow", 64);
    public static final Item TRIDENT = register("trident", 1);
    public static final Item WITHER_ROSE = register("wither_rose", 64);

    /**
     * Items here carry only a max stack size, so tools and armour have no durability, unlike
     * Minecraft's.
     */
    private static Item register(String name, int maxStackSize) {
        return BuiltInRegistries.ITEM.register(ResourceLocation.withDefaultNamespace(name),
                new Item(new Item.Properties().stacksTo(maxStackSize)));
    }
}
