// Stand-in for Minecraft's ItemStackLinkedSet: only the members this mod calls.
package net.minecraft.world.item;

public class ItemStackLinkedSet {
}
