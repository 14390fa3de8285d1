// Stand-in for Mekanism's FactoryType: only the members this mod calls.
package mekanism.common.content.blocktype;

public enum FactoryType {
    SMELTING
}
