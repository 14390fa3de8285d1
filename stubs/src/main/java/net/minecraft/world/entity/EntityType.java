// Stand-in for Minecraft's EntityType: only the members this mod calls.
package net.minecraft.world.entity;

public class EntityType<T> {
}
