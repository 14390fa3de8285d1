// Stand-in for Forbidden & Arcanus's ClibanoFireType: the clibano fires, weakest first; soul items light the others.
package com.stal111.forbidden_arcanus.common.block.entity.clibano;

import com.stal111.forbidden_arcanus.core.init.ModItems;

import net.minecraft.world.item.ItemStack;

public enum ClibanoFireType {
    FIRE, SOUL_FIRE, ENCHANTED_FIRE;

    public static ClibanoFireType fromItem(ItemStack stack) {
        if (stack.is(ModItems.SOUL.get())) {
            return SOUL_FIRE;
        }
        return stack.is(ModItems.ENCHANTED_SOUL.get()) ? ENCHANTED_FIRE : FIRE;
    }
}
