// Stand-in for AE2's ICraftingProvider: only the members this mod calls.
package appeng.api.networking.crafting;

public interface ICraftingProvider {
}
