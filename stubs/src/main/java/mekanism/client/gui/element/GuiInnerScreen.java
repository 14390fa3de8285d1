// Stand-in for Mekanism's GuiInnerScreen: only the members this mod calls. A recessed panel showing
// lines of text, with an optional tooltip.
package mekanism.client.gui.element;

import java.util.List;
import java.util.function.Supplier;

import mekanism.client.gui.IGuiWrapper;
import mekanism.client.gui.tooltip.TooltipUtils;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class GuiInnerScreen extends GuiElement {
    private final Supplier<List<Component>> renderStrings;
    private Supplier<List<Component>> tooltipStrings;

    public GuiInnerScreen(IGuiWrapper gui, int x, int y, int width, int height,
                          Supplier<List<Component>> renderStrings) {
        super(gui, x, y, width, height);
        this.renderStrings = renderStrings;
    }

    public GuiInnerScreen tooltip(Supplier<List<Component>> tooltipStrings) {
        this.tooltipStrings = tooltipStrings;
        return this;
    }

    @Override
    public void drawBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // A flat fill in a fixed colour, unlike Mekanism, which draws its inner-screen texture.
        graphics.fill(relativeX, relativeY, relativeX + width, relativeY + height, 0xFF2C2C2C);
    }

    @Override
    public void renderForeground(GuiGraphics graphics, int mouseX, int mouseY) {
        int y = relativeY + 2;
        for (Component line : renderStrings.get()) {
            graphics.drawString(font(), line, relativeX + 3, y, 0xFF3CFE9A, false);
            y += font().lineHeight + 1;
        }
    }

    @Override
    public void updateTooltip(int mouseX, int mouseY) {
        if (tooltipStrings != null) {
            setTooltip(TooltipUtils.create(tooltipStrings.get()));
        }
    }
}
