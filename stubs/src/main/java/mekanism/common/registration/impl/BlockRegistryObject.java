// Stand-in for Mekanism's BlockRegistryObject: only the members this mod calls.
package mekanism.common.registration.impl;

public class BlockRegistryObject<T0, T1> {
}
