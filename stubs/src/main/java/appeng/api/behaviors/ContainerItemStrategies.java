// Stand-in for AE2's ContainerItemStrategies: only the members this mod calls.
package appeng.api.behaviors;

public class ContainerItemStrategies {
}
