// Stand-in for Mekanism's Attribute: a piece of data a block type carries.
package mekanism.common.block.attribute;

public interface Attribute {
}
