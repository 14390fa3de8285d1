// Stand-in for Minecraft's EntityType: only the members this mod calls. Each type registers itself in
// BuiltInRegistries.ENTITY_TYPE when this class loads.
package net.minecraft.world.entity;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public class EntityType<T> {
    public static final EntityType<Object> PLAYER = register("player");
    public static final EntityType<Object> PIG = register("pig");
    public static final EntityType<Object> EGG = register("egg");
    public static final EntityType<Object> SNOWBALL = register("snowball");
    public static final EntityType<Object> SMALL_FIREBALL = register("small_fireball");
    public static final EntityType<Object> ENDER_PEARL = register("ender_pearl");
    public static final EntityType<Object> EXPERIENCE_BOTTLE = register("experience_bottle");
    public static final EntityType<Object> ARROW = register("arrow");
    public static final EntityType<Object> SPECTRAL_ARROW = register("spectral_arrow");
    public static final EntityType<Object> TRIDENT = register("trident");

    /** Whether a command or spawner may create it; players cannot be summoned. */
    public boolean canSummon() {
        // Only the player is excluded here; in Minecraft each type carries its own flag, and
        // others such as the fishing bobber are not summonable either.
        return this != PLAYER;
    }

    /** The entity's name: the translation of entity.<namespace>.<path>. */
    public net.minecraft.network.chat.Component getDescription() {
        ResourceLocation id = BuiltInRegistries.ENTITY_TYPE.getKey(this);
        return net.minecraft.network.chat.Component.translatable("entity." + id.getNamespace() + "." + id.getPath());
    }

    private static <T> EntityType<T> register(String name) {
        return BuiltInRegistries.ENTITY_TYPE.register(ResourceLocation.withDefaultNamespace(name), new EntityType<>());
    }
}
