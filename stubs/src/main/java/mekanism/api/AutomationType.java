// Stand-in for Mekanism's AutomationType: only the members this mod calls.
package mekanism.api;

public class AutomationType {
}
