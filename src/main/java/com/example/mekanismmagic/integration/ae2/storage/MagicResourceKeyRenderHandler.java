/*
 * Client renderer for magic resource keys in AE2 screens and on block faces. Each key maps to a
 * Visual: the fixed Source look, a tinted aura particle texture when Nature's Aura knows the id,
 * or nothing. With no Visual, rendering falls back to AE2's item rendering of the resource's
 * registered icon. GUI drawing uses AE2's Blitter, while block-face drawing emits one textured
 * quad: atlas sprites go on the solid layer with the sprite's UVs, and standalone textures on a
 * translucent entity layer.
 */
package com.example.mekanismmagic.integration.ae2.storage;

import appeng.api.client.AEKeyRenderHandler;
import appeng.api.client.AEKeyRendering;
import appeng.api.stacks.AEItemKey;
import appeng.client.gui.style.Blitter;

import com.example.mekanismmagic.integration.ModCompatibility;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.Material;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

final class MagicResourceKeyRenderHandler implements AEKeyRenderHandler<MagicResourceKey> {
    /**
     * atlas tells whether texture names a block-atlas sprite or a standalone texture file; color
     * is the ARGB tint applied when drawing.
     */
    record Visual(ResourceLocation texture, boolean atlas, boolean blending, int color) {
    }

    static final Visual SOURCE = new Visual(
            ResourceLocation.parse("ars_nouveau:block/mana_still"), true, false, 0xFFFFFFFF);
    static final ResourceLocation AURA_TEXTURE = ResourceLocation.parse("naturesaura:textures/particles/magic_round.png");

    static Visual aura(int nativeColor) {
        // Forces full alpha and keeps only the RGB bits of the aura colour, e.g. 0x12345678
        // becomes 0xFF345678.
        return new Visual(AURA_TEXTURE, false, true, 0xFF000000 | nativeColor & 0xFFFFFF);
    }

    @Nullable
    private static Visual visual(MagicResourceKey key) {
        // Source is checked first, so its id never reaches the aura lookup.
        if (MagicResourceKeys.SOURCE_ID.equals(key.resource())) {
            return SOURCE;
        }
        // Aura colours are only looked up while Nature's Aura is loaded, because
        // MagicAuraResources reads that mod's API.
        if (ModCompatibility.naturesAuraLoaded()) {
            Integer color = MagicAuraResources.color(key.resource());
            if (color != null) {
                return aura(color);
            }
        }
        return null;
    }

    @Override
    public void drawInGui(Minecraft mc, GuiGraphics graphics, int x, int y, MagicResourceKey key) {
        Visual visual = visual(key);
        if (visual == null) {
            AEKeyRendering.drawInGui(mc, graphics, x, y, extensionIcon(key));
            return;
        }
        drawInGui(graphics, x, y, visual);
    }

    static void drawInGui(GuiGraphics graphics, int x, int y, Visual visual) {
        // Atlas visuals take their sprite from the block atlas; standalone textures are treated as
        // one 16x16 image drawn whole.
        Blitter blitter = visual.atlas()
                ? Blitter.sprite(new Material(InventoryMenu.BLOCK_ATLAS, visual.texture()).sprite())
                : Blitter.texture(visual.texture(), 16, 16).src(0, 0, 16, 16);
        blitter.blending(visual.blending()).colorArgb(visual.color()).dest(x, y, 16, 16).blit(graphics);
    }

    @Override
    public void drawOnBlockFace(PoseStack poses, MultiBufferSource buffers, MagicResourceKey key,
            float scale, int light, Level level) {
        Visual visual = visual(key);
        if (visual == null) {
            AEKeyRendering.drawOnBlockFace(poses, buffers, extensionIcon(key), scale, light, level);
            return;
        }
        // faceSize yields 0 for a non-finite scale or one at or below 0.05, and nothing is drawn
        // then.
        float size = faceSize(scale);
        if (size <= 0) {
            return;
        }
        // The default UVs span the whole texture, which suits standalone textures; atlas sprites
        // narrow them to the sprite's region.
        float u0 = 0;
        float u1 = 1;
        float v0 = 0;
        float v1 = 1;
        RenderType layer;
        if (visual.atlas()) {
            TextureAtlasSprite sprite = new Material(InventoryMenu.BLOCK_ATLAS, visual.texture()).sprite();
            u0 = sprite.getU0();
            u1 = sprite.getU1();
            v0 = sprite.getV0();
            v1 = sprite.getV1();
            layer = RenderType.solid();
        } else {
            layer = RenderType.entityTranslucent(visual.texture());
        }
        emitFace(poses, buffers.getBuffer(layer), size, u0, u1, v0, v1, visual.color(), light);
    }

    static float faceSize(float scale) {
        // Shrinks the face by 0.05 and clamps at zero, e.g. scale 0.6 gives 0.55, scale 0.03 gives
        // 0, and NaN or infinity gives 0.
        return Float.isFinite(scale) ? Math.max(0, scale - .05F) : 0;
    }

    static void emitFace(PoseStack poses, VertexConsumer vertices, float size, float u0, float u1,
            float v0, float v1, int color, int light) {
        // Checked again because emitFace is static and can be called without going through
        // faceSize.
        if (size <= 0 || !Float.isFinite(size)) {
            return;
        }
        // Push and pop in try/finally keep the caller's pose stack balanced even if emitting a
        // vertex throws.
        poses.pushPose();
        try {
            // A small z offset keeps the quad from being drawn at exactly the block face's depth.
            poses.translate(0, 0, .01F);
            PoseStack.Pose pose = poses.last();
            float half = size / 2;
            // The quad is centred on the origin and wound from the lower left; the lower y edge
            // uses v1 and the upper edge uses v0, so the image's top row sits at +y.
            vertex(vertices, pose, -half, -half, u0, v1, color, light);
            vertex(vertices, pose, half, -half, u1, v1, color, light);
            vertex(vertices, pose, half, half, u1, v0, color, light);
            vertex(vertices, pose, -half, half, u0, v0, color, light);
        } finally {
            poses.popPose();
        }
    }

    private static void vertex(VertexConsumer vertices, PoseStack.Pose pose, float x, float y,
            float u, float v, int color, int light) {
        // The normal points along +z, out of the quad's plane.
        vertices.addVertex(pose.pose(), x, y, 0).setColor(color).setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(pose, 0, 0, 1);
    }

    private static AEItemKey extensionIcon(MagicResourceKey key) {
        // Falls back to an amethyst shard when the icon id is not registered or resolves to air.
        Item item = BuiltInRegistries.ITEM.getOptional(MagicResourceKeys.icon(key.resource()))
                .filter(found -> found != Items.AIR)
                .orElse(Items.AMETHYST_SHARD);
        return AEItemKey.of(item);
    }

    @Override
    public Component getDisplayName(MagicResourceKey key) {
        return key.getDisplayName();
    }
}
