// Stand-in for Mekanism's IGuiWrapper: only the members this mod calls. The screen an element lives
// on: its size, its origin on the screen and its windows.
package mekanism.client.gui;

import mekanism.client.gui.element.window.GuiWindow;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;

public interface IGuiWrapper {
    int getXSize();

    int getYSize();

    int getGuiLeft();

    int getGuiTop();

    default Font getFont() {
        return Minecraft.getInstance().font;
    }

    /**
     * Empty here; Mekanism's default logs an error instead.
     */
    default void addWindow(GuiWindow window) {
    }

    default void removeWindow(GuiWindow window) {
    }
}
