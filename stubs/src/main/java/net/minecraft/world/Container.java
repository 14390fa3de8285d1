// Stand-in for Minecraft's Container: the inventory a menu slot shows; nothing here reads it.
package net.minecraft.world;

public interface Container {
}
