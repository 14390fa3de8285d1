/*
 * Makes the magic source pipe block entity also an Ars Nouveau ISourceTile; because it declares no
 * members beyond the constructor, its ISourceTile methods come from the superclass or the
 * interface's defaults.
 */
package com.example.mekanismmagic.integration.arsnouveau;

import com.hollingsworth.arsnouveau.api.source.ISourceTile;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/** Magic source pipe that is also an Ars Nouveau source tile. */
public final class ArsMagicSourcePipeBlockEntity extends MagicSourcePipeBlockEntity
        implements ISourceTile {
    /**
     * Passes the block holder, position and state to the parent unchanged.
     */
    public ArsMagicSourcePipeBlockEntity(
            Holder<Block> block, BlockPos position, BlockState state) {
        super(block, position, state);
    }
}
