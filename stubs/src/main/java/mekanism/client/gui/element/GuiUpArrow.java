// Stand-in for Mekanism's GuiUpArrow: only the members this mod calls. The static arrow from a
// machine's lower slot up to its input slot.
package mekanism.client.gui.element;

import mekanism.client.gui.IGuiWrapper;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

public class GuiUpArrow extends GuiElement {
    private static final ResourceLocation ARROW = ResourceLocation.fromNamespaceAndPath("mekanism",
            "gui/up_arrow.png");

    public GuiUpArrow(IGuiWrapper gui, int x, int y) {
        super(gui, x, y, 8, 10);
        active = false;
    }

    @Override
    public void drawBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.blit(ARROW, relativeX, relativeY, 0, 0, width, height);
    }
}
