// Stand-in for Mekanism's BlockDeferredRegister: only the members this mod calls.
package mekanism.common.registration.impl;

public class BlockDeferredRegister {
}
