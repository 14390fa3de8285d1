// Stand-in for Mekanism's FactoryRecipeCacheLookupMonitor: only the members this mod calls.
package mekanism.common.recipe.lookup.monitor;

public class FactoryRecipeCacheLookupMonitor<T> {
}
