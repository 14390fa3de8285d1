// Stand-in for Forbidden & Arcanus's HephaestusForgeInput: only the members this mod calls.
package com.stal111.forbidden_arcanus.common.block.entity.forge.input;

public class HephaestusForgeInput {
}
