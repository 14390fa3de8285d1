// Stand-in for Mekanism's AttributeUpgradeable: only the members this mod calls.
package mekanism.common.block.attribute;

import java.util.function.Supplier;

import mekanism.common.registration.impl.BlockRegistryObject;

/** The block a machine upgrades into. */
public record AttributeUpgradeable(Supplier<BlockRegistryObject<?, ?>> upgradeBlock) implements Attribute {
}
