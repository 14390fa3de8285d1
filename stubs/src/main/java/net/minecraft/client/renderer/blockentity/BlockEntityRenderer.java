// Stand-in for Minecraft's BlockEntityRenderer: only the members this mod calls.
package net.minecraft.client.renderer.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;

public interface BlockEntityRenderer<T extends BlockEntity> {
    void render(T blockEntity, float partialTick, PoseStack pose, MultiBufferSource buffers, int packedLight,
                int packedOverlay);

    /** Whether the block entity is drawn at all from the camera's position. */
    default boolean shouldRender(T blockEntity, Vec3 camera) {
        return Vec3.atCenterOf(blockEntity.getBlockPos()).distanceToSqr(camera) < 64.0D * 64.0D;
    }
}
