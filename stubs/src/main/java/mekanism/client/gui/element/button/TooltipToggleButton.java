// Stand-in for Mekanism's TooltipToggleButton: only the members this mod calls. A square image button
// whose tooltip follows an on/off state.
package mekanism.client.gui.element.button;

import java.util.function.BooleanSupplier;

import mekanism.client.gui.IGuiWrapper;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class TooltipToggleButton extends MekanismButton {
    private final ResourceLocation texture;
    private final BooleanSupplier toggled;
    private final Tooltip toggledTooltip;
    private final Tooltip normalTooltip;

    public TooltipToggleButton(IGuiWrapper gui, int x, int y, int size, ResourceLocation texture,
                               BooleanSupplier toggled, IClickable onLeftClick, IClickable onRightClick,
                               Tooltip toggledTooltip, Tooltip normalTooltip) {
        super(gui, x, y, size, size, Component.empty(), onLeftClick, onRightClick);
        this.texture = texture;
        this.toggled = toggled;
        this.toggledTooltip = toggledTooltip;
        this.normalTooltip = normalTooltip;
    }

    public boolean isToggled() {
        return toggled.getAsBoolean();
    }

    @Override
    public void updateTooltip(int mouseX, int mouseY) {
        setTooltip(isToggled() ? toggledTooltip : normalTooltip);
    }

    @Override
    public void drawBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.blit(texture, relativeX, relativeY, 0, isToggled() ? height : 0, width, height);
    }
}
