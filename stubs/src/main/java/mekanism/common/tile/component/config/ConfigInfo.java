// Stand-in for Mekanism's ConfigInfo: only the members this mod calls.
package mekanism.common.tile.component.config;

public class ConfigInfo {
}
