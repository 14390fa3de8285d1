// Stand-in for Mekanism's GuiInsetElement: only the members this mod calls. A 26 pixel wide tab on a
// side of the screen holding an icon of innerSize pixels.
package mekanism.client.gui.element;

import mekanism.client.gui.IGuiWrapper;
import mekanism.client.render.MekanismRenderer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

public class GuiInsetElement<DATA> extends GuiElement {
    protected final DATA dataSource;
    protected final int innerSize;
    protected final boolean left;
    private final ResourceLocation overlay;

    public GuiInsetElement(ResourceLocation overlay, IGuiWrapper gui, DATA dataSource, int x, int y, int height,
                           int innerSize, boolean left) {
        super(gui, x, y, 26, height);
        this.overlay = overlay;
        this.dataSource = dataSource;
        this.innerSize = innerSize;
        this.left = left;
    }

    protected ResourceLocation getOverlay() {
        return overlay;
    }

    protected void colorTab(GuiGraphics graphics) {
        MekanismRenderer.resetColor(graphics);
    }

    @Override
    public void drawBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        colorTab(graphics);
        graphics.fill(relativeX, relativeY, relativeX + width, relativeY + height, 0xFFC6C6C6);
        MekanismRenderer.resetColor(graphics);
        int inset = (height - innerSize) / 2;
        graphics.blit(getOverlay(), relativeX + (left ? inset + 2 : inset), relativeY + inset, 0, 0, innerSize,
                innerSize);
    }
}
