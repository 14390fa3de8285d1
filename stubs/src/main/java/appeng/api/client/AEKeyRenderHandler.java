// Stand-in for AE2's AEKeyRenderHandler: only the members this mod calls.
package appeng.api.client;

import appeng.api.stacks.AEKey;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;

/** Draws the keys of one type in screens and on block faces. */
public interface AEKeyRenderHandler<T extends AEKey> {
    void drawInGui(Minecraft minecraft, GuiGraphics guiGraphics, int x, int y, T what);

    void drawOnBlockFace(PoseStack poseStack, MultiBufferSource buffers, T what, float scale, int combinedLight,
            Level level);

    Component getDisplayName(T what);
}
