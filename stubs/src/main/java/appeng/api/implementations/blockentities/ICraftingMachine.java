// Stand-in for AE2's ICraftingMachine: only the members this mod calls.
package appeng.api.implementations.blockentities;

public interface ICraftingMachine {
}
