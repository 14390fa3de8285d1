// Stand-in for Minecraft's ItemRenderer: only the members this mod calls. Nothing is drawn; each
// stack rendered is kept with the position the pose put it at.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.item.ItemStack;

import org.joml.Vector3f;

public class ItemRenderer {
    /** One rendered stack and where its origin landed. */
    public record Rendered(ItemStack stack, Vector3f position) {
    }

    private final List<Rendered> rendered = new ArrayList<>();

    public void renderStatic(ItemStack stack, int packedLight, int packedOverlay, PoseStack pose,
                             MultiBufferSource buffers) {
        rendered.add(new Rendered(stack, pose.last().pose().transformPosition(new Vector3f())));
    }

    public List<Rendered> rendered() {
        return rendered;
    }
}
