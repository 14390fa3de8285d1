// Stand-in for Mekanism Extras's ExtraAttributeUpgradeable: only the members this mod calls.
package com.jerry.mekextras.common.block.attribute;

public class ExtraAttributeUpgradeable {
}
