// Stand-in for Forbidden & Arcanus's RitualResult: what a finished ritual yields.
package com.stal111.forbidden_arcanus.common.block.entity.forge.ritual.result;

import net.minecraft.world.item.ItemStack;

public abstract class RitualResult {
    public abstract Type getType();

    /** The item the ritual makes from the main input; empty when it makes none. */
    public abstract ItemStack getResultItem(ItemStack main);

    /** A kind of result, registered in FARegistries.RITUAL_RESULT_TYPE_REGISTRY. */
    public static final class Type {
    }
}
