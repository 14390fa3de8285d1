// Stand-in for Mekanism's DataType: only the members this mod calls.
package mekanism.common.tile.component.config;

public class DataType {
}
