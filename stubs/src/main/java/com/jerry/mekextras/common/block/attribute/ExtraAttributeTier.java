// Stand-in for Mekanism Extras's ExtraAttributeTier: only the members this mod calls. The extra
// factory tier a block type carries.
package com.jerry.mekextras.common.block.attribute;

import com.jerry.mekextras.common.tier.ExtraFactoryTier;

import mekanism.common.block.attribute.Attribute;

public record ExtraAttributeTier(ExtraFactoryTier tier) implements Attribute {
}
