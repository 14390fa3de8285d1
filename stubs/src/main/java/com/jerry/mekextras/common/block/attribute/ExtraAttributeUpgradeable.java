// Stand-in for Mekanism Extras's ExtraAttributeUpgradeable: only the members this mod calls. The
// block a machine upgrades into along the extra tiers.
package com.jerry.mekextras.common.block.attribute;

import java.util.function.Supplier;

import mekanism.common.block.attribute.Attribute;
import mekanism.common.registration.impl.BlockRegistryObject;

public record ExtraAttributeUpgradeable(Supplier<BlockRegistryObject<?, ?>> upgradeBlock) implements Attribute {
}
