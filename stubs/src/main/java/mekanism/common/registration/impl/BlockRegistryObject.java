// Stand-in for Mekanism's BlockRegistryObject: only the members this mod calls.
package mekanism.common.registration.impl;

import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.registries.DeferredHolder;

/** A registered block and its item. */
public class BlockRegistryObject<BLOCK extends Block, ITEM extends Item> implements ItemLike {
    private final DeferredHolder<Block, BLOCK> block;
    private final DeferredHolder<Item, ITEM> item;

    public BlockRegistryObject(DeferredHolder<Block, BLOCK> block, DeferredHolder<Item, ITEM> item) {
        this.block = block;
        this.item = item;
    }

    public BLOCK get() {
        return block.get();
    }

    public String getName() {
        return block.getId().getPath();
    }

    @Override
    public Item asItem() {
        return item.get();
    }
}
