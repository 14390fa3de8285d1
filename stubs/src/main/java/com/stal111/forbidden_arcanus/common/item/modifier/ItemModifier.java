// Stand-in for Forbidden & Arcanus's ItemModifier: a modifier a smithing recipe applies (datapack registry entry).
package com.stal111.forbidden_arcanus.common.item.modifier;

public record ItemModifier() {
}
