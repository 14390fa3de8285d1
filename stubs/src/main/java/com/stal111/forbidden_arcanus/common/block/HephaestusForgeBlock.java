// Stand-in for Forbidden & Arcanus's HephaestusForgeBlock: only the members this mod calls.
package com.stal111.forbidden_arcanus.common.block;

public class HephaestusForgeBlock {
}
