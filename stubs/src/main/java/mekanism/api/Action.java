// Stand-in for Mekanism's Action: only the members this mod calls.
package mekanism.api;

public class Action {
}
