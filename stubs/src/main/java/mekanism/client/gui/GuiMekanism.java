// Stand-in for Mekanism's GuiMekanism: only the members this mod calls. A container screen built from
// GuiElements: init adds the screen's elements, then (with dynamicSlots) one GuiSlot per menu slot;
// windows open over it and take clicks first. Elements draw with the pose moved to the screen origin.
package mekanism.client.gui;

import java.util.Collection;
import java.util.List;

import mekanism.client.gui.element.GuiElement;
import mekanism.client.gui.element.slot.GuiSlot;
import mekanism.client.gui.element.window.GuiWindow;
import mekanism.client.render.IFancyFontRenderer;
import mekanism.common.lib.collection.LRU;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;

public abstract class GuiMekanism<CONTAINER extends AbstractContainerMenu> extends AbstractContainerScreen<CONTAINER>
        implements IGuiWrapper, IFancyFontRenderer {
    public static final ResourceLocation BASE_BACKGROUND = ResourceLocation.fromNamespaceAndPath("mekanism",
            "gui/base.png");

    protected boolean dynamicSlots;
    private final LRU<GuiWindow> windows = new LRU<>();

    protected GuiMekanism(CONTAINER container, Inventory inventory, Component title) {
        super(container, inventory, title);
    }

    @Override
    protected void init() {
        super.init();
        addGuiElements();
        addSlots();
    }

    protected void addGuiElements() {
    }

    protected void addSlots() {
        if (!dynamicSlots) {
            return;
        }
        for (Slot slot : menu.slots) {
            addRenderableWidget(new GuiSlot(this, slot.x - 1, slot.y - 1));
        }
    }

    protected <T extends GuiElement> T addRenderableWidget(T element) {
        return addWidget(element);
    }

    @Override
    public Font font() {
        return font;
    }

    @Override
    public Font getFont() {
        return font;
    }

    public Collection<GuiWindow> getWindows() {
        return windows;
    }

    @Override
    public void addWindow(GuiWindow window) {
        windows.add(window);
    }

    @Override
    public void removeWindow(GuiWindow window) {
        windows.remove(window);
    }

    /** The elements of the screen, in the order they were added. */
    public List<GuiElement> elements() {
        return children().stream().filter(GuiElement.class::isInstance).map(GuiElement.class::cast).toList();
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        GuiUtils.renderBackgroundTexture(graphics, BASE_BACKGROUND, 4, 4, leftPos, topPos, imageWidth, imageHeight,
                256, 256);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // This override never calls AbstractContainerScreen's render, so no slot items, carried
        // item or item tooltips are drawn, unlike Mekanism, whose render goes through it.
        renderBg(graphics, partialTick, mouseX, mouseY);
        graphics.pose().pushPose();
        graphics.pose().translate(leftPos, topPos, 0.0F);
        for (GuiElement element : elements()) {
            element.render(graphics, mouseX, mouseY, partialTick);
        }
        renderLabels(graphics, mouseX, mouseY);
        for (GuiWindow window : List.copyOf(windows).reversed()) {
            window.render(graphics, mouseX, mouseY, partialTick);
            window.onRenderForeground(graphics, mouseX, mouseY);
        }
        graphics.pose().popPose();
        for (GuiElement element : elements()) {
            if (element.visible && element.isMouseOver(mouseX, mouseY)) {
                element.updateTooltip(mouseX, mouseY);
            }
        }
    }

    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        drawForegroundText(graphics, mouseX, mouseY);
        for (GuiElement element : elements()) {
            element.onRenderForeground(graphics, mouseX, mouseY);
        }
    }

    protected void drawForegroundText(GuiGraphics graphics, int mouseX, int mouseY) {
    }

    public void renderInventoryText(GuiGraphics graphics) {
        graphics.drawString(font, playerInventoryTitle, inventoryLabelX, inventoryLabelY, titleTextColor(), false);
    }

    @Override
    protected void containerTick() {
        for (GuiElement element : elements()) {
            element.tick();
        }
        for (GuiWindow window : List.copyOf(windows)) {
            window.tick();
        }
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        for (GuiWindow window : List.copyOf(windows)) {
            if (window.mouseClicked(mouseX, mouseY, button)) {
                return true;
            }
        }
        for (GuiEventListener child : List.copyOf(children()).reversed()) {
            if (child.mouseClicked(mouseX, mouseY, button)) {
                setFocused(child);
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean hasClickedOutside(double mouseX, double mouseY, int guiLeft, int guiTop, int mouseButton) {
        for (GuiWindow window : windows) {
            if (window.isMouseOver(mouseX, mouseY)) {
                return false;
            }
        }
        return super.hasClickedOutside(mouseX, mouseY, guiLeft, guiTop, mouseButton);
    }

    @Override
    public void removed() {
        windows.clear();
        super.removed();
    }
}
