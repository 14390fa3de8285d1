// Stand-in for Mekanism's TooltipUtils: only the members this mod calls.
package mekanism.client.gui.tooltip;

public class TooltipUtils {
}
