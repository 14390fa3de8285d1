// Stand-in for Mekanism Extras's TileEntityExtraItemToItemFactory: only the members this mod calls.
package com.jerry.mekextras.common.tile.factory;

import com.jerry.mekextras.common.block.attribute.ExtraAttributeTier;
import com.jerry.mekextras.common.tier.ExtraFactoryTier;

import java.util.List;
import java.util.Set;

import mekanism.api.recipes.cache.CachedRecipe.OperationTracker.RecipeError;
import mekanism.common.tile.factory.TileEntityItemToItemFactory;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * An item-to-item factory of an extra tier: Mekanism's lane machinery with one lane per process of
 * the extra tier its block type carries.
 */
public abstract class TileEntityExtraItemToItemFactory<RECIPE> extends TileEntityItemToItemFactory<RECIPE> {
    // Set while the super constructor runs, so no initializer.
    public ExtraFactoryTier tier;

    protected TileEntityExtraItemToItemFactory(Holder<Block> block, BlockPos pos, BlockState state, List<RecipeError> errorTypes,
            Set<RecipeError> globalErrorTypes) {
        super(block, pos, state, errorTypes, globalErrorTypes);
    }

    @Override
    protected void presetVariables() {
        ExtraAttributeTier attribute = getMachineType() == null ? null : getMachineType().get(ExtraAttributeTier.class);
        tier = attribute == null ? ExtraFactoryTier.ABSOLUTE : attribute.tier();
        super.presetVariables();
    }

    @Override
    protected int processCount() {
        return tier.processes;
    }
}
