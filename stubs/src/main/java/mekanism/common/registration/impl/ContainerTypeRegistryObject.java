// Stand-in for Mekanism's ContainerTypeRegistryObject: only the members this mod calls.
package mekanism.common.registration.impl;

public class ContainerTypeRegistryObject<T> {
}
