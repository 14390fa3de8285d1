// Stand-in for Minecraft's ItemInteractionResult: only the members this mod calls. What a block made
// of a use with an item: handled, or left to the block's use without the item.
package net.minecraft.world;

/**
 * Minecraft also has CONSUME, FAIL and other results.
 */
public enum ItemInteractionResult {
    SUCCESS,
    PASS_TO_DEFAULT_BLOCK_INTERACTION
}
