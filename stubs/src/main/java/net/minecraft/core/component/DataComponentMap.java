// Stand-in for Minecraft's DataComponentMap: only the members this mod calls.
package net.minecraft.core.component;

public class DataComponentMap {
    /**
     * Empty, unlike the game's builder, which sets and builds.
     */
    public static class Builder {
    }
}
