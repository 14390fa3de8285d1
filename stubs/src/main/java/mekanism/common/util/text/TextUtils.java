// Stand-in for Mekanism's TextUtils: only the members this mod calls.
package mekanism.common.util.text;

public class TextUtils {
}
