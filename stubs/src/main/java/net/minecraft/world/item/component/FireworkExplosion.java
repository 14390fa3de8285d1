// Stand-in for Minecraft's FireworkExplosion: only the members this mod calls.
package net.minecraft.world.item.component;

public class FireworkExplosion {
    public static class Shape {
    }
}
