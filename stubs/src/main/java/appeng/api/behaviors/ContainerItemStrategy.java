// Stand-in for AE2's ContainerItemStrategy: only the members this mod calls.
package appeng.api.behaviors;

public interface ContainerItemStrategy<T0, T1> {
}
