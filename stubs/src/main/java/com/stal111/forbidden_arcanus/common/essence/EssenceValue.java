// Stand-in for Forbidden & Arcanus's EssenceValue: only the members this mod calls.
package com.stal111.forbidden_arcanus.common.essence;

public class EssenceValue {
}
