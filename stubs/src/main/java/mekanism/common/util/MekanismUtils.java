// Stand-in for Mekanism's MekanismUtils: only the members this mod calls.
package mekanism.common.util;

public class MekanismUtils {
}
