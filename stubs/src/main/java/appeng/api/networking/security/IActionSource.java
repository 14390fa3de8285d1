// Stand-in for AE2's IActionSource: only the members this mod calls.
package appeng.api.networking.security;

public interface IActionSource {
}
