// Stand-in for Mekanism's IUpgradeData: only the members this mod calls.
package mekanism.common.upgrade;

public interface IUpgradeData {
}
