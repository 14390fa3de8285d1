// Stand-in for Mekanism's AttributeUpgradeable: only the members this mod calls.
package mekanism.common.block.attribute;

public class AttributeUpgradeable {
}
