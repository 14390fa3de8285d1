/*
 * A Mekanism tile whose only inventory is nine catalyst slots laid out in a 3x3 grid. A slot
 * accepts a stack only if some loaded imbuement uses it as a catalyst.
 * catalystIdentifierIdForRecipe compares the grid's current stacks with one recipe's catalysts and
 * reports that recipe's identifier when they match.
 */
package com.example.mekanismmagic.integration.arsnouveau;

import java.util.ArrayList;
import java.util.List;

import mekanism.api.IContentsListener;
import mekanism.api.inventory.IInventorySlot;
import mekanism.common.inventory.slot.BasicInventorySlot;
import mekanism.common.tile.base.TileEntityMekanism;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Holds the pedestal catalysts of an imbuement in a 3x3 grid and identifies, from them, the
 * imbuement they belong to.
 */
public final class CatalystIdentifierAssemblerBlockEntity extends TileEntityMekanism {
    // Set while the super constructor runs (getInitialInventory), so no initializer.
    private List<IInventorySlot> grid;

    public CatalystIdentifierAssemblerBlockEntity(Holder<Block> block, BlockPos pos, BlockState state) {
        super(block, pos, state);
    }

    @Override
    protected List<IInventorySlot> getInitialInventory(IContentsListener listener) {
        // Each slot's validator re-reads the level's imbuement recipes whenever a stack is
        // checked, so it follows reloaded recipes and refuses everything while there is no level.
        grid = new ArrayList<>();
        // Slots are 18 pixels apart starting at (61, 25); index 4, the centre, lands at (79, 43).
        for (int index = 0; index < 9; index++) {
            grid.add(BasicInventorySlot.at(stack -> ArsNouveauRecipeBridge.imbuementRecipes(level).stream()
                    .anyMatch(recipe -> recipe.usesCatalyst(stack)), listener, 61 + 18 * (index % 3), 25 + 18 * (index / 3)));
        }
        // The inventory gets an unmodifiable copy of the list, but the slot objects are shared
        // with grid, so gridStacks sees their contents.
        return List.copyOf(grid);
    }

    public List<ItemStack> gridStacks() {
        return grid.stream().map(IInventorySlot::getStack).toList();
    }

    private boolean held(ImbuementFactoryRecipe recipe) {
        // A recipe with no catalysts never counts as held, so it can never be identified from the
        // grid.
        return !recipe.catalysts().isEmpty() && recipe.catalystsMatch(gridStacks());
    }

    /** The identifier of an imbuement whose catalysts the grid holds, or "". */
    public String catalystIdentifierIdForRecipe(ResourceLocation recipeId) {
        // The id must name a loaded imbuement whose catalysts the grid matches. With no level
        // there are no recipes, so the result is always the empty string.
        return ArsNouveauRecipeBridge.imbuementRecipes(level).stream()
                .anyMatch(recipe -> recipe.imbuementId().equals(recipeId) && held(recipe)) ? recipeId.toString() : "";
    }
}
