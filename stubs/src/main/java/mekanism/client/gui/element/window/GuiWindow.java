// Stand-in for Mekanism's GuiWindow: only the members this mod calls. A movable panel drawn over its
// screen; while open it takes the clicks that land on it.
package mekanism.client.gui.element.window;

import java.util.function.Supplier;

import mekanism.client.gui.IGuiWrapper;
import mekanism.client.gui.element.GuiElement;
import mekanism.common.inventory.container.SelectedWindowData;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class GuiWindow extends GuiElement {
    protected InteractionStrategy interactionStrategy = InteractionStrategy.CONTAINER;
    private Supplier<? extends GuiElement> listenerTab;

    public GuiWindow(IGuiWrapper gui, int x, int y, int width, int height, SelectedWindowData.WindowType type) {
        this(gui, x, y, width, height, new SelectedWindowData(type));
    }

    /**
     * The window data is dropped in this stub, while Mekanism's windows keep it to remember which
     * window is open and where.
     */
    public GuiWindow(IGuiWrapper gui, int x, int y, int width, int height, SelectedWindowData windowData) {
        super(gui, x, y, width, height);
    }

    /** The tab that opened this window; it is turned off while the window is open. */
    public void setListenerTab(Supplier<? extends GuiElement> tab) {
        this.listenerTab = tab;
        tab.get().active = false;
    }

    /**
     * Focus handling is empty here, so no child is ever marked focused, unlike Mekanism's windows.
     */
    public void setFocused(GuiElement child) {
    }

    public void onFocusLost() {
    }

    public void onFocused() {
    }

    public void close() {
        gui().removeWindow(this);
        if (listenerTab != null) {
            listenerTab.get().active = true;
        }
    }

    @Override
    public void drawBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fill(relativeX, relativeY, relativeX + width, relativeY + height, 0xFFC6C6C6);
    }

    protected void drawTitleText(GuiGraphics graphics, Component text, int y) {
        drawScrollingString(graphics, text, 0, y, TextAlignment.CENTER, titleTextColor(), 4, false);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        for (GuiElement child : java.util.List.copyOf(children).reversed()) {
            if (child.mouseClicked(mouseX, mouseY, button)) {
                setFocused(child);
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isMouseOver(double mouseX, double mouseY) {
        return visible && mouseX >= getX() && mouseY >= getY() && mouseX < getRight() && mouseY < getBottom();
    }

    public enum InteractionStrategy {
        CONTAINER,
        ALL
    }
}
