// Stand-in for Mekanism's MekanismRenderer: only the members this mod calls. The shader colour is a
// GuiGraphics setting.
package mekanism.client.render;

import mekanism.api.text.EnumColor;

import net.minecraft.client.gui.GuiGraphics;

public class MekanismRenderer {
    public static void color(GuiGraphics graphics, int argb) {
        graphics.setColor(((argb >> 16) & 0xFF) / 255F, ((argb >> 8) & 0xFF) / 255F, (argb & 0xFF) / 255F,
                ((argb >>> 24) & 0xFF) / 255F);
    }

    public static void color(GuiGraphics graphics, EnumColor color) {
        if (color != null) {
            color(graphics, 0xFF000000 | color.getRgb());
        }
    }

    public static void resetColor(GuiGraphics graphics) {
        graphics.setColor(1F, 1F, 1F, 1F);
    }
}
