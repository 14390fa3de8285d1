// Stand-in for AE2's IPlayerRegistry: only the members this mod calls.
package appeng.api.features;

public interface IPlayerRegistry {
}
