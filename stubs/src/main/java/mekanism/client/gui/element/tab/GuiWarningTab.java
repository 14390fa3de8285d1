// Stand-in for Mekanism's GuiWarningTab: only the members this mod calls. The left-hand tab that
// lights up while the machine has a warning.
package mekanism.client.gui.element.tab;

import java.util.function.BooleanSupplier;

import mekanism.client.gui.IGuiWrapper;
import mekanism.client.gui.element.GuiInsetElement;

import net.minecraft.resources.ResourceLocation;

public class GuiWarningTab extends GuiInsetElement<BooleanSupplier> {
    public GuiWarningTab(IGuiWrapper gui, BooleanSupplier hasWarning, int y) {
        super(ResourceLocation.fromNamespaceAndPath("mekanism", "gui/warning.png"), gui, hasWarning, -26, y, 26, 18,
                true);
    }
}
