// Stand-in for Mekanism's GuiInsetToggleElement: only the members this mod calls. A side tab whose
// icon follows an on/off state read from its owner.
package mekanism.client.gui.element.tab;

import java.util.function.BooleanSupplier;

import mekanism.client.gui.IGuiWrapper;
import mekanism.client.gui.element.GuiInsetElement;

import net.minecraft.resources.ResourceLocation;

public class GuiInsetToggleElement<DATA> extends GuiInsetElement<DATA> {
    private final ResourceLocation flipped;
    private final BooleanSupplier isToggled;

    public GuiInsetToggleElement(IGuiWrapper gui, DATA dataSource, int x, int y, int height, int innerSize,
                                 boolean left, ResourceLocation overlay, ResourceLocation flipped,
                                 BooleanSupplier isToggled) {
        super(overlay, gui, dataSource, x, y, height, innerSize, left);
        this.flipped = flipped;
        this.isToggled = isToggled;
    }

    public boolean isToggled() {
        return isToggled.getAsBoolean();
    }

    @Override
    protected ResourceLocation getOverlay() {
        return isToggled() ? flipped : super.getOverlay();
    }
}
