// Stand-in for Mekanism's GuiVerticalPowerBar: only the members this mod calls. A 4 pixel wide energy
// gauge filled from the bottom by the container's stored share.
package mekanism.client.gui.element.bar;

import mekanism.api.energy.IEnergyContainer;
import mekanism.client.gui.IGuiWrapper;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class GuiVerticalPowerBar extends GuiBar<GuiBar.IBarInfoHandler> {
    private final int barHeight;

    public GuiVerticalPowerBar(IGuiWrapper gui, IEnergyContainer container, int x, int y, int height) {
        super(BAR, gui, new IBarInfoHandler() {
            @Override
            public double getLevel() {
                long max = container.getMaxEnergy();
                return max <= 0 ? 0 : Math.min(1.0D, (double) container.getEnergy() / max);
            }

            @Override
            public Component getTooltip() {
                return Component.translatable("gui.mekanism.stored", container.getEnergy(), container.getMaxEnergy());
            }
        }, x, y, 4, height, false);
        this.barHeight = height;
    }

    @Override
    protected void renderBarOverlay(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks, double level) {
        int filled = calculateScaled(level, barHeight);
        if (filled > 0) {
            // A flat red fill, where Mekanism draws its energy bar texture.
            graphics.fill(relativeX + 1, relativeY + 1 + barHeight - filled, relativeX + 5, relativeY + 1 + barHeight,
                    0xFFDD2222);
        }
    }
}
