// Stand-in for AE2's Blitter: only the members this mod calls. Nothing is drawn here.
package appeng.client.gui.style;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.ResourceLocation;

public final class Blitter {
    private Blitter() {
    }

    public static Blitter texture(ResourceLocation texture, int width, int height) {
        return new Blitter();
    }

    public static Blitter sprite(TextureAtlasSprite sprite) {
        return new Blitter();
    }

    public Blitter src(int x, int y, int width, int height) {
        return this;
    }

    public Blitter dest(int x, int y, int width, int height) {
        return this;
    }

    public Blitter blending(boolean blending) {
        return this;
    }

    public Blitter colorArgb(int color) {
        return this;
    }

    /**
     * Draws nothing in this stub, unlike AE2's Blitter, whose blit draws the configured texture
     * region.
     */
    public void blit(GuiGraphics graphics) {
    }
}
