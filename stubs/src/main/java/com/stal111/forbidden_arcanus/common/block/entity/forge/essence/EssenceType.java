// Stand-in for Forbidden & Arcanus's EssenceType: the four essences, in the order the forge keeps them.
package com.stal111.forbidden_arcanus.common.block.entity.forge.essence;

public enum EssenceType {
    AUREAL, SOULS, BLOOD, EXPERIENCE
}
