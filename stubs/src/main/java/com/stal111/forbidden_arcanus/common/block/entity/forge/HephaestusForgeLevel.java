// Stand-in for Forbidden & Arcanus's HephaestusForgeLevel: only the members this mod calls.
package com.stal111.forbidden_arcanus.common.block.entity.forge;

public class HephaestusForgeLevel {
}
