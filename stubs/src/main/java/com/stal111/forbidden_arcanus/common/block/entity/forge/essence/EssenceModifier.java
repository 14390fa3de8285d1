// Stand-in for Forbidden & Arcanus's EssenceModifier: only the members this mod calls.
package com.stal111.forbidden_arcanus.common.block.entity.forge.essence;

public class EssenceModifier {
}
