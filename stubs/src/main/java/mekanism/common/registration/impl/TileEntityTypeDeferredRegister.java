// Stand-in for Mekanism's TileEntityTypeDeferredRegister: only the members this mod calls.
package mekanism.common.registration.impl;

public class TileEntityTypeDeferredRegister {
}
