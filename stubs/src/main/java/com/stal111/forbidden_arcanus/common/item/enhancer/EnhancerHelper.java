// Stand-in for Forbidden & Arcanus's EnhancerHelper: only the members this mod calls.
package com.stal111.forbidden_arcanus.common.item.enhancer;

public class EnhancerHelper {
}
