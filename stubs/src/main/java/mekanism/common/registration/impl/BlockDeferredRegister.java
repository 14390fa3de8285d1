// Stand-in for Mekanism's BlockDeferredRegister: only the members this mod calls.
package mekanism.common.registration.impl;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Registers blocks, each with a plain BlockItem of the same name. */
public class BlockDeferredRegister {
    private final DeferredRegister<Block> blocks;
    private final DeferredRegister.Items items;

    public BlockDeferredRegister(String modid) {
        blocks = DeferredRegister.create(Registries.BLOCK, modid);
        items = DeferredRegister.createItems(modid);
    }

    public <BLOCK extends Block> BlockRegistryObject<BLOCK, BlockItem> register(String name, Supplier<? extends BLOCK> blockSupplier) {
        DeferredHolder<Block, BLOCK> block = blocks.register(name, blockSupplier);
        DeferredHolder<Item, BlockItem> item = items.register(name, () -> {
            BlockItem blockItem = new BlockItem(block.get(), new Item.Properties());
            Block.registerBlockItem(blockItem);
            return blockItem;
        });
        return new BlockRegistryObject<>(block, item);
    }

    public void register(IEventBus bus) {
        blocks.register(bus);
        items.register(bus);
    }
}
