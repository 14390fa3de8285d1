// Stand-in for JEI's ITypedIngredient: only the members this mod calls.
package mezz.jei.api.ingredients;

public interface ITypedIngredient<T> {
    T getIngredient();
}
