// Stand-in for Minecraft's HolderSet: only the members this mod calls.
package net.minecraft.core;

public class HolderSet<T> {
}
