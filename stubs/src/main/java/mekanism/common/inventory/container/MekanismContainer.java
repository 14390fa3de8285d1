// Stand-in for Mekanism's MekanismContainer: only the members this mod calls.
package mekanism.common.inventory.container;

public class MekanismContainer {
}
