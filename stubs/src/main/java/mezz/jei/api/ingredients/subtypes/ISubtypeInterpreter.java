// Stand-in for JEI's ISubtypeInterpreter: only the members this mod calls.
package mezz.jei.api.ingredients.subtypes;

import org.jetbrains.annotations.Nullable;

/** Tells JEI which data of a stack makes it a distinct entry; null means no subtype. */
public interface ISubtypeInterpreter<T> {
    @Nullable
    Object getSubtypeData(T ingredient, UidContext context);

    String getLegacyStringSubtypeInfo(T ingredient, UidContext context);
}
