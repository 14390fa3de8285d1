// Stand-in for Mekanism's TileEntityTypeRegistryObject: only the members this mod calls.
package mekanism.common.registration.impl;

public class TileEntityTypeRegistryObject<T> {
}
