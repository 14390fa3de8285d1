// Stand-in for Mekanism's MachineUpgradeData: only the members this mod calls.
package mekanism.common.upgrade;

public class MachineUpgradeData {
}
