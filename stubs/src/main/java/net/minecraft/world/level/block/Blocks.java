// Stand-in for Minecraft's Blocks: only the entries the stand-ins need.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockBehaviour;

public class Blocks {
    /**
     * A plain Block here, not Minecraft's AirBlock.
     */
    public static final Block AIR = BuiltInRegistries.BLOCK.register(ResourceLocation.withDefaultNamespace("air"),
            new Block(BlockBehaviour.Properties.of()));
}
