// Stand-in for Forbidden & Arcanus's HephaestusForgeBlock: the forge block of one forge level.
package com.stal111.forbidden_arcanus.common.block;

import com.stal111.forbidden_arcanus.common.block.entity.forge.HephaestusForgeLevel;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

public class HephaestusForgeBlock extends Block {
    private final HephaestusForgeLevel level;

    public HephaestusForgeBlock(HephaestusForgeLevel level) {
        super(BlockBehaviour.Properties.of());
        this.level = level;
    }

    public HephaestusForgeLevel getLevel() {
        return level;
    }
}
