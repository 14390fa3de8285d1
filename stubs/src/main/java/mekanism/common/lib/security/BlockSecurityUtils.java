// Stand-in for Mekanism's BlockSecurityUtils: only the members this mod calls.
package mekanism.common.lib.security;

public class BlockSecurityUtils {
}
