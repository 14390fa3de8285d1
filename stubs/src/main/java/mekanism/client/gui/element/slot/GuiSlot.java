// Stand-in for Mekanism's GuiSlot: only the members this mod calls. The 18x18 frame drawn around a
// menu slot, one pixel up and left of it, with an optional hover text.
package mekanism.client.gui.element.slot;

import java.util.List;
import java.util.function.Function;

import mekanism.client.gui.IGuiWrapper;
import mekanism.client.gui.element.GuiElement;
import mekanism.client.gui.tooltip.TooltipUtils;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class GuiSlot extends GuiElement {
    private Function<GuiSlot, List<Component>> hover = slot -> List.of();

    public GuiSlot(IGuiWrapper gui, int x, int y) {
        super(gui, x, y, 18, 18);
    }

    public GuiSlot hover(Function<GuiSlot, List<Component>> hover) {
        this.hover = hover;
        return this;
    }

    /** The hover text the slot shows now. */
    public List<Component> hoverText() {
        return hover.apply(this);
    }

    @Override
    public void updateTooltip(int mouseX, int mouseY) {
        List<Component> lines = hoverText();
        setTooltip(lines.isEmpty() ? null : TooltipUtils.create(lines));
    }

    @Override
    public void drawBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Only a flat grey square is filled here, unlike Mekanism, which draws the slot texture.
        graphics.fill(relativeX, relativeY, relativeX + width, relativeY + height, 0xFF8B8B8B);
    }
}
