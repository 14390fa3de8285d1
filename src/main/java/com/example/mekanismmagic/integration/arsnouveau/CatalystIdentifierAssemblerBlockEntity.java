package com.example.mekanismmagic.integration.arsnouveau;

import java.util.ArrayList;
import java.util.List;

import mekanism.api.IContentsListener;
import mekanism.api.inventory.IInventorySlot;
import mekanism.common.inventory.slot.BasicInventorySlot;
import mekanism.common.tile.base.TileEntityMekanism;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Holds the pedestal catalysts of an imbuement in a 3x3 grid and identifies, from them, the
 * imbuement they belong to.
 */
public final class CatalystIdentifierAssemblerBlockEntity extends TileEntityMekanism implements CatalystIdentifierSelectionHost {
    private static final String IDENTIFIER = "catalyst_identifier";
    // Set while the super constructor runs (getInitialInventory), so no initializer.
    private List<IInventorySlot> grid;
    private String selectedIdentifier;

    public CatalystIdentifierAssemblerBlockEntity(Holder<Block> block, BlockPos pos, BlockState state) {
        super(block, pos, state);
        selectedIdentifier = "";
    }

    @Override
    protected List<IInventorySlot> getInitialInventory(IContentsListener listener) {
        grid = new ArrayList<>();
        for (int index = 0; index < 9; index++) {
            grid.add(BasicInventorySlot.at(stack -> ArsNouveauRecipeBridge.imbuementRecipes(level).stream()
                    .anyMatch(recipe -> recipe.usesCatalyst(stack)), listener, 61 + 18 * (index % 3), 25 + 18 * (index / 3)));
        }
        return List.copyOf(grid);
    }

    public List<ItemStack> gridStacks() {
        return grid.stream().map(IInventorySlot::getStack).toList();
    }

    /** The identifier selected last, or "". */
    public String selectedCatalystIdentifier() {
        return selectedIdentifier;
    }

    private boolean held(ImbuementFactoryRecipe recipe) {
        return !recipe.catalysts().isEmpty() && recipe.catalystsMatch(gridStacks());
    }

    @Override
    public String catalystIdentifierIdForRecipe(ResourceLocation recipeId) {
        return ArsNouveauRecipeBridge.imbuementRecipes(level).stream()
                .anyMatch(recipe -> recipe.imbuementId().equals(recipeId) && held(recipe)) ? recipeId.toString() : "";
    }

    @Override
    public boolean canSelectCatalystIdentifierId(String identifierId) {
        return ArsNouveauRecipeBridge.imbuementRecipes(level).stream()
                .anyMatch(recipe -> recipe.imbuementId().toString().equals(identifierId) && held(recipe));
    }

    @Override
    public boolean selectCatalystIdentifierId(String identifierId) {
        if (!canSelectCatalystIdentifierId(identifierId)) return false;
        selectedIdentifier = identifierId;
        markForSave();
        return true;
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putString(IDENTIFIER, selectedIdentifier);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        selectedIdentifier = tag.getString(IDENTIFIER);
    }
}
