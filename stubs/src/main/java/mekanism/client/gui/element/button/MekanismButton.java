// Stand-in for Mekanism's MekanismButton: only the members this mod calls. A labelled button that runs
// its left- or right-click action.
package mekanism.client.gui.element.button;

import mekanism.client.gui.IGuiWrapper;
import mekanism.client.gui.element.GuiElement;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class MekanismButton extends GuiElement {
    private final IClickable onLeftClick;
    private final IClickable onRightClick;

    public MekanismButton(IGuiWrapper gui, int x, int y, int width, int height, Component text,
                          IClickable onLeftClick) {
        this(gui, x, y, width, height, text, onLeftClick, null);
    }

    public MekanismButton(IGuiWrapper gui, int x, int y, int width, int height, Component text,
                          IClickable onLeftClick, IClickable onRightClick) {
        super(gui, x, y, width, height, text);
        this.onLeftClick = onLeftClick;
        this.onRightClick = onRightClick;
    }

    @Override
    protected boolean isValidClickButton(int button) {
        return button == 0 || button == 1 && onRightClick != null;
    }

    @Override
    public void onClick(double mouseX, double mouseY, int button) {
        IClickable action = button == 1 ? onRightClick : onLeftClick;
        if (action != null) {
            action.onClick(this, (int) mouseX, (int) mouseY);
        }
    }

    @Override
    public void drawBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // A flat fill here, unlike Mekanism, which draws its button texture.
        graphics.fill(relativeX, relativeY, relativeX + width, relativeY + height, active ? 0xFF8B8B8B : 0xFF555555);
    }

    @Override
    public void renderForeground(GuiGraphics graphics, int mouseX, int mouseY) {
        String text = font().plainSubstrByWidth(getMessage().getString(), Math.max(0, width - 4));
        graphics.drawString(font(), text, relativeX + (width - font().width(text)) / 2,
                relativeY + (height - font().lineHeight) / 2 + 1, active ? 0xFFFFFFFF : 0xFFA0A0A0, false);
    }

    /** A click action; true when the click was handled. */
    @FunctionalInterface
    public interface IClickable {
        boolean onClick(GuiElement element, int mouseX, int mouseY);
    }
}
