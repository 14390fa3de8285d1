// Stand-in for Mekanism's IInputHandler: only the members this mod calls.
package mekanism.api.recipes.inputs;

public interface IInputHandler<T> {
}
