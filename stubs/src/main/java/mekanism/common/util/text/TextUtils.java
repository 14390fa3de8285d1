// Stand-in for Mekanism's TextUtils: only the members this mod calls.
package mekanism.common.util.text;

import java.util.Locale;

public class TextUtils {
    /** The number with thousands separators, e.g. 12,500. */
    public static String format(long value) {
        return String.format(Locale.ROOT, "%,d", value);
    }
}
