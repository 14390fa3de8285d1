// Stand-in for Minecraft's GuiGraphics: only the members this mod calls. Nothing reaches a screen;
// every fill, text and texture is recorded in screen coordinates (the pose translation applied) so
// callers can read what was drawn.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix4f;

public class GuiGraphics {
    /** One drawing call: kind is "fill", "text" or "blit"; text holds the string or the texture. */
    public record Drawn(String kind, String text, int x, int y, int right, int bottom, int colour) {
    }

    private final PoseStack pose = new PoseStack();
    private final List<Drawn> drawn = new ArrayList<>();
    private int scissors;

    public PoseStack pose() {
        return pose;
    }

    public List<Drawn> drawn() {
        return drawn;
    }

    /** The strings drawn so far, in order. */
    public List<String> texts() {
        return drawn.stream().filter(call -> call.kind().equals("text")).map(Drawn::text).toList();
    }

    public void fill(int x1, int y1, int x2, int y2, int colour) {
        record("fill", "", x1, y1, x2, y2, colour);
    }

    public int drawString(Font font, String text, int x, int y, int colour, boolean shadow) {
        record("text", text, x, y, x + font.width(text), y + font.lineHeight, colour);
        return x + font.width(text);
    }

    public int drawString(Font font, Component text, int x, int y, int colour, boolean shadow) {
        return drawString(font, text.getString(), x, y, colour, shadow);
    }

    /** Text wrapped to a width; the stand-in draws it as one line. */
    public void drawWordWrap(Font font, Component text, int x, int y, int width, int colour) {
        drawString(font, text, x, y, colour, false);
    }

    public void blit(ResourceLocation texture, int x, int y, int u, int v, int width, int height) {
        record("blit", String.valueOf(texture), x, y, x + width, y + height, -1);
    }

    public void blit(ResourceLocation texture, int x, int y, float u, float v, int width, int height,
                     int textureWidth, int textureHeight) {
        record("blit", String.valueOf(texture), x, y, x + width, y + height, -1);
    }

    /**
     * Only counted here, so nothing drawn afterwards is clipped, whereas the game cuts off drawing
     * outside the box.
     */
    public void enableScissor(int x1, int y1, int x2, int y2) {
        scissors++;
    }

    public void disableScissor() {
        if (scissors == 0) {
            throw new IllegalStateException("Scissor stack underflow");
        }
        scissors--;
    }

    /**
     * Ignored here, while the game tints whatever is drawn after it.
     */
    public void setColor(float red, float green, float blue, float alpha) {
    }

    private void record(String kind, String text, int x1, int y1, int x2, int y2, int colour) {
        // Only the translation is applied, so a scale or rotation in the pose leaves the recorded
        // coordinates unchanged, unlike the game.
        Matrix4f matrix = pose.last().pose();
        int dx = (int) matrix.m30();
        int dy = (int) matrix.m31();
        drawn.add(new Drawn(kind, text, x1 + dx, y1 + dy, x2 + dx, y2 + dy, colour));
    }
}
