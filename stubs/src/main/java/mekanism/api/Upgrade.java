// Stand-in for Mekanism's Upgrade: only the members this mod calls.
package mekanism.api;

public class Upgrade {
}
