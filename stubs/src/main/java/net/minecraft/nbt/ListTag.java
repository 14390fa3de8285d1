// Stand-in for Minecraft's ListTag: only the members this mod calls.
package net.minecraft.nbt;

public class ListTag {
}
