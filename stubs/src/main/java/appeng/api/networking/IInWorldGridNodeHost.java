// Stand-in for AE2's IInWorldGridNodeHost: only the members this mod calls.
package appeng.api.networking;

public interface IInWorldGridNodeHost {
}
