// Stand-in for Nature's Aura's ModBlocks: only the members this mod calls. Each block comes with
// its block item, both under the naturesaura namespace.
package de.ellpeck.naturesaura.blocks;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

public final class ModBlocks {
    public static final Block GOLD_POWDER = register("gold_powder");
    public static final Block END_FLOWER = register("end_flower");
    public static final Block ANCIENT_LEAVES = register("ancient_leaves");
    public static final Block DECAYED_LEAVES = register("decayed_leaves");

    private ModBlocks() {
    }

    /**
     * Each is a plain default Block here; Nature's Aura gives these blocks their own classes and
     * behaviour.
     */
    private static Block register(String name) {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("naturesaura", name);
        Block block = BuiltInRegistries.BLOCK.register(id, new Block(BlockBehaviour.Properties.of()));
        Block.registerBlockItem(BuiltInRegistries.ITEM.register(id, new BlockItem(block, new Item.Properties())));
        return block;
    }
}
