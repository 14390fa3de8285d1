// Stand-in for Minecraft's Direction: only the members this mod calls.
package net.minecraft.core;

public class Direction {
}
