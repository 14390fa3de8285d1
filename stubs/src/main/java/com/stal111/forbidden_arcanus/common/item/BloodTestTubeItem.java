// Stand-in for Forbidden & Arcanus's BloodTestTubeItem: a test tube holding up to 3000 blood.
package com.stal111.forbidden_arcanus.common.item;

import com.stal111.forbidden_arcanus.common.block.entity.forge.essence.EssenceType;
import com.stal111.forbidden_arcanus.common.essence.EssenceStorage;

public final class BloodTestTubeItem {
    public static final EssenceStorage DEFAULT_DATA = EssenceStorage.createEmpty(EssenceType.BLOOD, 3000);

    private BloodTestTubeItem() {}
}
