// Stand-in for Forbidden & Arcanus's EssenceValue: an amount of one essence type.
package com.stal111.forbidden_arcanus.common.essence;

import com.stal111.forbidden_arcanus.common.block.entity.forge.essence.EssenceType;

public record EssenceValue(EssenceType type, int amount) {
    public static EssenceValue of(EssenceType type, int amount) {
        return new EssenceValue(type, amount);
    }
}
