// Stand-in for Forbidden & Arcanus's ApplyModifierRecipe: only the members this mod calls.
package com.stal111.forbidden_arcanus.common.item.crafting;

public class ApplyModifierRecipe {
}
