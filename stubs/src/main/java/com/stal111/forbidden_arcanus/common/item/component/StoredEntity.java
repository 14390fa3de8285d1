// Stand-in for Forbidden & Arcanus's StoredEntity: the entity NBT a catcher item holds.
package com.stal111.forbidden_arcanus.common.item.component;

import net.minecraft.world.item.component.CustomData;

public record StoredEntity(CustomData data) {
}
