// Stand-in for Minecraft's BlockTags: only the members this mod calls.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

public class BlockTags {
    public static final TagKey<Block> SMALL_FLOWERS =
            TagKey.create(Registries.BLOCK, ResourceLocation.withDefaultNamespace("small_flowers"));
}
