// Stand-in for JEI's ITooltipBuilder: only the members this mod calls.
package mezz.jei.api.gui.builder;

public interface ITooltipBuilder {
}
