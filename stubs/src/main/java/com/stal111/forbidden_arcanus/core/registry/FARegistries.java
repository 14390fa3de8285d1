// Stand-in for Forbidden & Arcanus's FARegistries: only the members this mod calls.
package com.stal111.forbidden_arcanus.core.registry;

public class FARegistries {
}
