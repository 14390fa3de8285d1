// Stand-in for Mekanism's IOutputHandler: only the members this mod calls.
package mekanism.api.recipes.outputs;

public interface IOutputHandler<T> {
}
