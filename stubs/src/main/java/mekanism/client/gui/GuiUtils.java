// Stand-in for Mekanism's GuiUtils: only the members Mekanism's screens call here. Draws a
// nine-sliced background of the given size.
package mekanism.client.gui;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

public class GuiUtils {
    public static void renderBackgroundTexture(GuiGraphics graphics, ResourceLocation texture, int sideWidth,
                                               int sideHeight, int left, int top, int width, int height,
                                               int textureWidth, int textureHeight) {
        // One plain blit that ignores both side sizes, where Mekanism nine-slices.
        graphics.blit(texture, left, top, 0, 0, width, height, textureWidth, textureHeight);
    }
}
