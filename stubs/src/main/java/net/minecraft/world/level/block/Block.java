// Stand-in for Minecraft's Block: only the members this mod calls.
package net.minecraft.world.level.block;

import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;

public class Block extends BlockBehaviour implements ItemLike {
    /** The item of each block, filled when a BlockItem is made. */
    public static final Map<Block, Item> BY_BLOCK = new IdentityHashMap<>();
    /** The block tags this block is in (the host's data fills them). */
    public final java.util.Set<net.minecraft.tags.TagKey<Block>> tags = new java.util.HashSet<>();
    private final Holder.Reference<Block> holder = new Holder.Reference<>(null, this);
    private final BlockState defaultState = new BlockState(this);

    public Block(BlockBehaviour.Properties properties) {
        super(properties);
    }

    public final BlockState defaultBlockState() {
        return defaultState;
    }

    public StateDefinition<Block, BlockState> getStateDefinition() {
        // Builds a new definition on each call, holding only the default state; Minecraft keeps
        // one definition with every state.
        return new StateDefinition<>(java.util.List.of(defaultState));
    }

    public Holder.Reference<Block> builtInRegistryHolder() {
        return holder;
    }

    @Override
    public Item asItem() {
        return BY_BLOCK.getOrDefault(this, Items.AIR);
    }

    /** Called by the level when this block's state at pos is replaced by another block. */
    public void onRemove(BlockState state, net.minecraft.world.level.Level level, net.minecraft.core.BlockPos pos,
            BlockState newState, boolean movedByPiston) {
    }

    public String getDescriptionId() {
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(this);
        return "block." + id.getNamespace() + "." + id.getPath().replace('/', '.');
    }

    /** Links a block item to its block (done by the BlockItem's registration). */
    public static void registerBlockItem(BlockItem item) {
        BY_BLOCK.put(item.getBlock(), item);
    }

    @Override
    public String toString() {
        return "Block{" + BuiltInRegistries.BLOCK.getKey(this) + "}";
    }
}
