// Stand-in for Minecraft's Window: only the members this mod calls. A fixed 480x270 scaled viewport.
package com.mojang.blaze3d.platform;

public class Window {
    /**
     * The size is fixed in this stub; Minecraft works it out from the window size and the GUI
     * scale.
     */
    private final int guiScaledWidth = 480;
    private final int guiScaledHeight = 270;

    public int getGuiScaledWidth() {
        return guiScaledWidth;
    }

    public int getGuiScaledHeight() {
        return guiScaledHeight;
    }
}
