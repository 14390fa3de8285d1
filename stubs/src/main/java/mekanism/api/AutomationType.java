// Stand-in for Mekanism's AutomationType: only the members this mod calls.
package mekanism.api;

/** Who moves items: a pipe or neighbour (EXTERNAL), the machine itself (INTERNAL) or a player (MANUAL). */
public enum AutomationType {
    EXTERNAL, INTERNAL, MANUAL;
}
