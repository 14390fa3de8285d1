// Stand-in for Minecraft's EmptyBlockGetter: only the members this mod calls.
package net.minecraft.world.level;

public class EmptyBlockGetter {
}
