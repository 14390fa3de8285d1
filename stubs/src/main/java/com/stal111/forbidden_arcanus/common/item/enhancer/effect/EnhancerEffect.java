// Stand-in for Forbidden & Arcanus's EnhancerEffect: only the members this mod calls.
package com.stal111.forbidden_arcanus.common.item.enhancer.effect;

public class EnhancerEffect {
}
