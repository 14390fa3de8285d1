// Stand-in for Forbidden & Arcanus's BloodTestTubeItem: only the members this mod calls.
package com.stal111.forbidden_arcanus.common.item;

public class BloodTestTubeItem {
}
