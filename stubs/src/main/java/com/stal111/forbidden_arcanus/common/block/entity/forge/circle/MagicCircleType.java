// Stand-in for Forbidden & Arcanus's MagicCircleType: the two textures of a forge magic circle.
package com.stal111.forbidden_arcanus.common.block.entity.forge.circle;

import net.minecraft.resources.ResourceLocation;

public record MagicCircleType(ResourceLocation innerTexture, ResourceLocation outerTexture) {
}
