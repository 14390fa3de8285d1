// Stand-in for Mekanism's ContainerTypeDeferredRegister: only the members this mod calls.
package mekanism.common.registration.impl;

public class ContainerTypeDeferredRegister {
}
