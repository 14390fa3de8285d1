// Stand-in for Minecraft's Inventory: only the members this mod calls.
package net.minecraft.world.entity.player;

public class Inventory {
    /** The stacks the player holds (no slot layout: a stand-in player has no hotbar). */
    public final java.util.List<net.minecraft.world.item.ItemStack> items = new java.util.ArrayList<>();

    public Inventory(Player player) {
    }

    public void placeItemBackInInventory(net.minecraft.world.item.ItemStack stack) {
        if (!stack.isEmpty()) {
            // Appends a copy; Minecraft merges the stack into slots and drops what is left over.
            items.add(stack.copy());
        }
    }
}
