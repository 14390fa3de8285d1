// Stand-in for Forbidden & Arcanus's Ritual: only the members this mod calls.
package com.stal111.forbidden_arcanus.common.block.entity.forge.ritual;

public class Ritual {
}
