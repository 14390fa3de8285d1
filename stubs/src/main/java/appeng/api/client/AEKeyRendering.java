// Stand-in for AE2's AEKeyRendering: only the members this mod calls.
package appeng.api.client;

import appeng.api.stacks.AEKey;
import appeng.api.stacks.AEKeyType;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/** The render handler of each key type; keys without one are not drawn. */
public final class AEKeyRendering {
    private static final Map<AEKeyType, AEKeyRenderHandler<?>> HANDLERS = new LinkedHashMap<>();

    private AEKeyRendering() {
    }

    public static synchronized <T extends AEKey> void register(AEKeyType type, Class<T> keyClass,
            AEKeyRenderHandler<T> handler) {
        if (HANDLERS.putIfAbsent(type, handler) != null) {
            throw new IllegalStateException("Key renderer already registered for " + type.getId());
        }
    }

    @Nullable
    @SuppressWarnings("unchecked")
    public static synchronized <T extends AEKey> AEKeyRenderHandler<T> get(AEKeyType type) {
        return (AEKeyRenderHandler<T>) HANDLERS.get(type);
    }

    public static void drawInGui(Minecraft minecraft, GuiGraphics guiGraphics, int x, int y, AEKey what) {
        AEKeyRenderHandler<AEKey> handler = get(what.getType());
        if (handler != null) {
            handler.drawInGui(minecraft, guiGraphics, x, y, what);
        }
    }

    public static void drawOnBlockFace(PoseStack poseStack, MultiBufferSource buffers, AEKey what, float scale,
            int combinedLight, Level level) {
        AEKeyRenderHandler<AEKey> handler = get(what.getType());
        if (handler != null) {
            handler.drawOnBlockFace(poseStack, buffers, what, scale, combinedLight, level);
        }
    }
}
