// Stand-in for JEI's ISubtypeInterpreter: only the members this mod calls.
package mezz.jei.api.ingredients.subtypes;

public interface ISubtypeInterpreter<T> {
}
