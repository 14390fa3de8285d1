// Stand-in for Minecraft's EmptyBlockGetter: only the members this mod calls. A world with nothing
// in it.
package net.minecraft.world.level;

/**
 * Answers no block lookups here, unlike Minecraft's, which gives air for every position.
 */
public enum EmptyBlockGetter {
    INSTANCE
}
