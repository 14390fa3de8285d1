// Stand-in for Forbidden & Arcanus's EssenceStorage: the essence an item holds, up to its limit.
package com.stal111.forbidden_arcanus.common.essence;

import com.stal111.forbidden_arcanus.common.block.entity.forge.essence.EssenceType;

public record EssenceStorage(EssenceValue value, int limit, boolean showInTooltip) {
    public static EssenceStorage createEmpty(EssenceType type, int limit) {
        return new EssenceStorage(EssenceValue.of(type, 0), limit, true);
    }
}
