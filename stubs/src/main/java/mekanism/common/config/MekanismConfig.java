// Stand-in for Mekanism's MekanismConfig: only the members this mod calls.
package mekanism.common.config;

public class MekanismConfig {
}
