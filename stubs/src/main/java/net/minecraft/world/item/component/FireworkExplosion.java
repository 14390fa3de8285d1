// Stand-in for Minecraft's FireworkExplosion: only the members this mod calls.
package net.minecraft.world.item.component;

import it.unimi.dsi.fastutil.ints.IntList;

public record FireworkExplosion(Shape shape, IntList colors, IntList fadeColors, boolean hasTrail, boolean hasTwinkle) {

    public enum Shape {
        SMALL_BALL, LARGE_BALL, STAR, CREEPER, BURST;

        public int getId() {
            return ordinal();
        }
    }
}
