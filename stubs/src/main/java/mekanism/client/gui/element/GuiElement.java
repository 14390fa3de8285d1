// Stand-in for Mekanism's GuiElement: only the members this mod calls. A widget placed relative to its
// screen's origin, with child elements that move with it. Backgrounds and foregrounds are drawn with
// the pose moved to the screen's origin, so both use the relative coordinates.
package mekanism.client.gui.element;

import java.util.ArrayList;
import java.util.List;

import mekanism.client.gui.IGuiWrapper;
import mekanism.client.render.IFancyFontRenderer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class GuiElement implements GuiEventListener, IFancyFontRenderer {
    protected final Minecraft minecraft = Minecraft.getInstance();
    protected final List<GuiElement> children = new ArrayList<>();
    private final IGuiWrapper gui;
    public int relativeX;
    public int relativeY;
    public int width;
    public int height;
    public boolean visible = true;
    public boolean active = true;
    private Component message;
    private Tooltip tooltip;

    public GuiElement(IGuiWrapper gui, int x, int y, int width, int height) {
        this(gui, x, y, width, height, Component.empty());
    }

    public GuiElement(IGuiWrapper gui, int x, int y, int width, int height, Component message) {
        this.gui = gui;
        this.relativeX = x;
        this.relativeY = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    protected static ResourceLocation getButtonLocation(String name) {
        return ResourceLocation.fromNamespaceAndPath("mekanism", "gui/button/" + name + ".png");
    }

    public IGuiWrapper gui() {
        return gui;
    }

    @Override
    public Font font() {
        return gui.getFont();
    }

    public int getX() {
        return gui.getGuiLeft() + relativeX;
    }

    public int getY() {
        return gui.getGuiTop() + relativeY;
    }

    public int getRight() {
        return getX() + width;
    }

    public int getBottom() {
        return getY() + height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getRelativeX() {
        return relativeX;
    }

    public int getRelativeY() {
        return relativeY;
    }

    public int getRelativeRight() {
        return relativeX + width;
    }

    public int getRelativeBottom() {
        return relativeY + height;
    }

    public void move(int changeX, int changeY) {
        relativeX += changeX;
        relativeY += changeY;
        for (GuiElement child : children) {
            child.move(changeX, changeY);
        }
    }

    public List<GuiElement> children() {
        return children;
    }

    protected <T extends GuiElement> T addChild(T child) {
        children.add(child);
        return child;
    }

    public Component getMessage() {
        return message;
    }

    public void setMessage(Component message) {
        this.message = message;
    }

    public Tooltip getTooltip() {
        return tooltip;
    }

    public void setTooltip(Tooltip tooltip) {
        this.tooltip = tooltip;
    }

    public void tick() {
        for (GuiElement child : List.copyOf(children)) {
            child.tick();
        }
    }

    /** Draws this element's background, then its visible children's. */
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (!visible) {
            return;
        }
        drawBackground(graphics, mouseX, mouseY, partialTick);
        for (GuiElement child : List.copyOf(children)) {
            child.render(graphics, mouseX, mouseY, partialTick);
        }
    }

    public void drawBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
    }

    /** Draws this element's foreground and then its visible children's. */
    public void onRenderForeground(GuiGraphics graphics, int mouseX, int mouseY) {
        if (!visible) {
            return;
        }
        renderForeground(graphics, mouseX, mouseY);
        for (GuiElement child : List.copyOf(children)) {
            child.onRenderForeground(graphics, mouseX, mouseY);
        }
    }

    public void renderForeground(GuiGraphics graphics, int mouseX, int mouseY) {
    }

    public void updateTooltip(int mouseX, int mouseY) {
    }

    /** Draws text in this element's width, x and y counted from the element's corner. */
    protected void drawScrollingString(GuiGraphics graphics, Component text, int x, int y, TextAlignment alignment,
                                       int colour, int margin, boolean shadow) {
        drawScrollingString(graphics, text, relativeX + x, relativeY + y, alignment, colour, width - x, margin,
                shadow);
    }

    @Override
    public boolean isMouseOver(double mouseX, double mouseY) {
        return active && visible && mouseX >= getX() && mouseY >= getY() && mouseX < getRight()
                && mouseY < getBottom();
    }

    /** Children get the click first; then the element itself takes a click that lands on it. */
    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (!visible) {
            return false;
        }
        for (GuiElement child : List.copyOf(children).reversed()) {
            if (child.mouseClicked(mouseX, mouseY, button)) {
                return true;
            }
        }
        if (active && isValidClickButton(button) && isMouseOver(mouseX, mouseY)) {
            onClick(mouseX, mouseY, button);
            return true;
        }
        return false;
    }

    protected boolean isValidClickButton(int button) {
        return button == 0;
    }

    public void onClick(double mouseX, double mouseY, int button) {
    }
}
