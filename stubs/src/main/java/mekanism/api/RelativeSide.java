// Stand-in for Mekanism's RelativeSide: only the members this mod calls.
package mekanism.api;

public class RelativeSide {
}
