// Stand-in for Mekanism's LRU: only the members this mod calls.
package mekanism.common.lib.collection;

public class LRU<T> {
}
