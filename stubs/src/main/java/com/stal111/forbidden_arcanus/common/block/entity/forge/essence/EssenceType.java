// Stand-in for Forbidden & Arcanus's EssenceType: only the members this mod calls.
package com.stal111.forbidden_arcanus.common.block.entity.forge.essence;

public class EssenceType {
}
