// Stand-in for Forbidden & Arcanus's ModItems: only the members this mod calls.
package com.stal111.forbidden_arcanus.core.init;

public class ModItems {
}
