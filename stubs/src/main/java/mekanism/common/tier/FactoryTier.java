// Stand-in for Mekanism's FactoryTier: only the members this mod calls.
package mekanism.common.tier;

public class FactoryTier {
}
