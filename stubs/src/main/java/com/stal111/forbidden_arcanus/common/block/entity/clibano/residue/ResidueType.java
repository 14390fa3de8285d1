// Stand-in for Forbidden & Arcanus's ResidueType: a clibano residue and what enough of it combines into.
package com.stal111.forbidden_arcanus.common.block.entity.clibano.residue;

import net.minecraft.world.item.ItemStack;

public record ResidueType(CombineInfo combineInfo) {
    public record CombineInfo(int requiredAmount, ItemStack result) {
    }
}
