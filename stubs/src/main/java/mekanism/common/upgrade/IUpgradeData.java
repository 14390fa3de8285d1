// Stand-in for Mekanism's IUpgradeData: only the members this mod calls.
package mekanism.common.upgrade;

/** What a machine hands to the machine that replaces it on a tier upgrade. */
public interface IUpgradeData {
}
