/*
 * Draws a Forbidden Arcanus magic circle as two counter-rotating textured squares over the
 * processor. render stops unless animations are enabled and the machine is active and not paused,
 * or the config forces a preview, and unless the camera is within 32 blocks. It then resolves the
 * circle type from the level's registry, turns the pose to the block's facing and emits the inner
 * and outer planes through quad and vertex.
 */
package com.example.mekanismmagic.integration.forbiddenarcanus.client;

import com.example.mekanismmagic.config.MagicClientConfig;
import com.example.mekanismmagic.integration.forbiddenarcanus.HephaestusForgeProcessorBlockEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.stal111.forbidden_arcanus.common.block.entity.forge.circle.MagicCircleType;
import com.stal111.forbidden_arcanus.core.registry.FARegistries;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

/** Renders the active magic circle above the forge processor block entity. */
public final class HephaestusForgeRenderer implements BlockEntityRenderer<HephaestusForgeProcessorBlockEntity> {
    /**
     * Positions are in block units: CENTER_X is 0.5, and the radii are about 0.147 and 0.169.
     */
    static final float CENTER_X = 8.0F / 16.0F;
    static final float CENTER_Z = 0.453125F;
    // The two circle planes sit at slightly different heights.
    static final float INNER_Y = 0.290625F;
    static final float OUTER_Y = 0.293125F;
    static final float INNER_RADIUS = 2.35F / 16.0F;
    static final float OUTER_RADIUS = 2.7F / 16.0F;
    /**
     * Shown when previews are forced but the tile has no active circle.
     */
    private static final ResourceLocation PREVIEW_CIRCLE = ResourceLocation.fromNamespaceAndPath(
            "forbidden_arcanus", "create_item");

    public HephaestusForgeRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void render(HephaestusForgeProcessorBlockEntity tile, float partialTick, PoseStack pose,
            MultiBufferSource buffers, int packedLight, int packedOverlay) {
        // Skips rendering when animations are off or the tile has no level, which the registry
        // lookup below needs.
        if (!MagicClientConfig.animationsEnabled() || tile.getLevel() == null) return;

        // A forced preview bypasses the active and paused checks.
        boolean preview = MagicClientConfig.forceWorkingAnimations();
        if (!preview && (!tile.getActive() || tile.isPaidJobPaused())) return;

        Minecraft minecraft = Minecraft.getInstance();
        // Compares squared distances, so 32 * 32 = 1024 means 32 blocks, the same limit as
        // shouldRender.
        if (minecraft.gameRenderer.getMainCamera().getPosition().distanceToSqr(
                tile.getBlockPos().getCenter()) > 32.0D * 32.0D) return;
        ResourceLocation id = tile.getActiveMagicCircleId();
        if (id == null && preview) id = PREVIEW_CIRCLE;
        if (id == null) return;

        Registry<MagicCircleType> registry = tile.getLevel().registryAccess()
                .registry(FARegistries.MAGIC_CIRCLE).orElse(null);
        MagicCircleType circle = registry == null ? null : registry.get(id);
        // An unknown circle, a missing registry, or a missing inner or outer texture stops
        // rendering, so no quad is drawn with an absent texture.
        if (circle == null
                || minecraft.getResourceManager().getResource(circle.innerTexture()).isEmpty()
                || minecraft.getResourceManager().getResource(circle.outerTexture()).isEmpty()) return;

        // Time wraps every 7200 ticks. The inner plane turns 0.65 * 7200 = 4680 degrees (13 turns)
        // and the outer 2520 degrees (7 turns) per cycle, so the wrap causes no visible jump.
        float ticks = (tile.getLevel().getGameTime() % 7200L) + partialTick;
        pose.pushPose();
        // Rotates about the block centre (translate in, rotate, translate back) so the circle
        // follows the block's facing.
        pose.translate(0.5D, 0.0D, 0.5D);
        pose.mulPose(Axis.YP.rotationDegrees(180.0F - tile.getDirection().toYRot()));
        pose.translate(-0.5D, 0.0D, -0.5D);
        quad(pose, buffers, circle.innerTexture(), INNER_Y, INNER_RADIUS, ticks * 0.65F);
        quad(pose, buffers, circle.outerTexture(), OUTER_Y, OUTER_RADIUS, -ticks * 0.35F);
        pose.popPose();
    }

    /**
     * Draws one horizontal square of side 2 * radius at height y, spun by yaw about the circle
     * centre, with the full texture mapped corner to corner.
     */
    private static void quad(PoseStack pose, MultiBufferSource buffers, ResourceLocation texture,
            float y, float radius, float yaw) {
        pose.pushPose();
        pose.translate(CENTER_X, y, CENTER_Z);
        pose.mulPose(Axis.YP.rotationDegrees(yaw));
        VertexConsumer buffer = buffers.getBuffer(RenderType.entityTranslucentEmissive(texture));
        vertex(pose, buffer, -radius, -radius, 0.0F, 0.0F);
        vertex(pose, buffer, -radius, radius, 0.0F, 1.0F);
        vertex(pose, buffer, radius, radius, 1.0F, 1.0F);
        vertex(pose, buffer, radius, -radius, 1.0F, 0.0F);
        pose.popPose();
    }

    private static void vertex(PoseStack pose, VertexConsumer buffer, float x, float z, float u, float v) {
        // Alpha 235 leaves the circle slightly see-through, and light 0xF000F0 is full brightness,
        // so the circle glows regardless of surrounding light.
        buffer.addVertex(pose.last().pose(), x, 0.0F, z)
                .setColor(255, 255, 255, 235)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(0xF000F0)
                .setNormal(0.0F, 1.0F, 0.0F);
    }

    @Override
    public boolean shouldRender(HephaestusForgeProcessorBlockEntity tile, Vec3 camera) {
        // Culls by the same 32-block squared distance that render checks.
        return camera.distanceToSqr(tile.getBlockPos().getCenter()) <= 32.0D * 32.0D;
    }
}
