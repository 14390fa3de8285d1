// Stand-in for Forbidden & Arcanus's MagicCircleType: only the members this mod calls.
package com.stal111.forbidden_arcanus.common.block.entity.forge.circle;

public class MagicCircleType {
}
