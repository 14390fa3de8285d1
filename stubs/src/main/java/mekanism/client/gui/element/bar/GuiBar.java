// Stand-in for Mekanism's GuiBar: only the members this mod calls. A framed bar (one pixel of border
// around the given size) filled to the level its handler reports.
package mekanism.client.gui.element.bar;

import java.util.function.BooleanSupplier;

import mekanism.client.gui.IGuiWrapper;
import mekanism.client.gui.element.GuiElement;
import mekanism.common.inventory.warning.WarningTracker;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public abstract class GuiBar<INFO extends GuiBar.IBarInfoHandler> extends GuiElement {
    public static final ResourceLocation BAR = ResourceLocation.fromNamespaceAndPath("mekanism", "gui/bar/base.png");

    private final ResourceLocation resource;
    private final INFO handler;
    private BooleanSupplier warning = () -> false;

    protected GuiBar(ResourceLocation resource, IGuiWrapper gui, INFO handler, int x, int y, int width, int height,
                     boolean horizontal) {
        super(gui, x, y, width + 2, height + 2);
        this.resource = resource;
        this.handler = handler;
    }

    public INFO getHandler() {
        return handler;
    }

    public GuiBar<INFO> warning(WarningTracker.WarningType type, BooleanSupplier warning) {
        // The type is ignored and a warning draws nothing here, while Mekanism registers it with
        // the screen's warning tracker and marks the bar.
        this.warning = warning;
        return this;
    }

    public boolean hasWarning() {
        return warning.getAsBoolean();
    }

    protected static int calculateScaled(double level, int scale) {
        return (int) (level * scale);
    }

    @Override
    public void drawBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.blit(resource, relativeX, relativeY, 0, 0, width, height);
        renderBarOverlay(graphics, mouseX, mouseY, partialTick, handler.getLevel());
    }

    protected abstract void renderBarOverlay(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks,
                                             double level);

    @Override
    public void updateTooltip(int mouseX, int mouseY) {
        Component tooltip = handler.getTooltip();
        if (tooltip != null) {
            setTooltip(Tooltip.create(tooltip));
        }
    }

    public interface IBarInfoHandler {
        double getLevel();

        default Component getTooltip() {
            return null;
        }
    }
}
