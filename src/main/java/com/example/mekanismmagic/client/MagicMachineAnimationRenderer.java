/*
 * Draws, on the client, the recipe items a machine exposes through IRecipeItemDisplay, for block
 * entities of the renderer's Kind. render reads the display entries, then decides whether the
 * machine counts as working from the config or the tile's active flag. It derives an orbit angle
 * from the level clock. The altar factory path places entries by lane index; every other kind
 * shares one work area chosen from Kind. drawItem applies the per-stack transform and renders the
 * item.
 */
package com.example.mekanismmagic.client;

import com.example.mekanismmagic.api.IRecipeItemDisplay;
import com.example.mekanismmagic.api.RecipeItemDisplayState;
import com.example.mekanismmagic.config.MagicClientConfig;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;

import mekanism.common.tile.base.TileEntityMekanism;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * Draws the items a nature machine is processing inside its block: the inputs circle its work area
 * while it runs and rest at the intake otherwise, the outputs wait at the output edge. The altar
 * factory shows its first three lanes side by side. The placement comes from NatureMachineVisualLayout
 * and NatureAltarFactoryVisualLayout; nothing is drawn while the animations are off.
 */
public final class MagicMachineAnimationRenderer<T extends BlockEntity> implements BlockEntityRenderer<T> {

    /** Which machine's geometry is used. */
    public enum Kind {
        TREE_RITUAL,
        ANIMAL_SPAWNER,
        OFFERING,
        NATURE_ALTAR,
        NATURE_ALTAR_FACTORY
    }

    /** Ticks for one turn of the orbit. */
    private static final float ORBIT_TICKS = 80.0F;

    /**
     * Taken from the renderer context once and reused for every item drawn.
     */
    private final ItemRenderer itemRenderer;
    private final Kind kind;

    /**
     * The Kind fixes which layout this renderer uses for its whole life.
     */
    public MagicMachineAnimationRenderer(BlockEntityRendererProvider.Context context, Kind kind) {
        this.itemRenderer = context.getItemRenderer();
        this.kind = kind;
    }

    @Override
    public void render(T blockEntity, float partialTick, PoseStack pose, MultiBufferSource buffers, int packedLight,
                       int packedOverlay) {
        // Nothing is drawn when animations are off or the block entity does not expose display
        // entries.
        if (!MagicClientConfig.animationsEnabled() || !(blockEntity instanceof IRecipeItemDisplay display)) {
            return;
        }
        RecipeItemDisplayState state = display.mekanismMagicRecipeItemDisplay();
        List<RecipeItemDisplayState.Entry> entries = state.entries();
        if (entries.isEmpty()) {
            return;
        }
        // Block entities that are not Mekanism tiles only count as working when the config forces
        // it.
        boolean working = MagicClientConfig.forceWorkingAnimations()
                || blockEntity instanceof TileEntityMekanism tile && tile.getActive();
        // The orbit follows the level's clock, so every machine of a kind turns in step.
        float ticks = blockEntity.getLevel() == null ? 0.0F
                : blockEntity.getLevel().getGameTime() % (long) ORBIT_TICKS + partialTick;
        // For example, game time 170 and partial tick 0.5 give ticks = 170 % 80 + 0.5 = 10.5, so
        // turn = 10.5 / 80 · 2π ≈ 0.82 radians.
        float turn = ticks / ORBIT_TICKS * (float) (Math.PI * 2);
        if (kind == Kind.NATURE_ALTAR_FACTORY) {
            for (RecipeItemDisplayState.Entry entry : entries) {
                // Only the bays the block shows have a place; later lanes are not drawn.
                if (entry.index() < 0 || entry.index() >= NatureAltarFactoryVisualLayout.VISIBLE_BAYS) {
                    continue;
                }
                // The entry's lane index picks the bay column, so a lane keeps its place even when
                // earlier lanes have no entry.
                float laneX = NatureAltarFactoryVisualLayout.laneX(entry.index());
                if (working) {
                    // While working, the input circles its own lane's x position around CENTER_Z
                    // instead of one shared center.
                    drawItem(entry.input(), laneX + (float) Math.cos(turn) * NatureAltarFactoryVisualLayout.ITEM_ORBIT_RADIUS,
                            NatureAltarFactoryVisualLayout.ITEM_Y, NatureAltarFactoryVisualLayout.CENTER_Z
                                    + (float) Math.sin(turn) * NatureAltarFactoryVisualLayout.ITEM_ORBIT_RADIUS,
                            NatureAltarFactoryVisualLayout.ITEM_SCALE, pose, buffers, packedLight, packedOverlay);
                } else {
                    drawItem(entry.input(), laneX, NatureAltarFactoryVisualLayout.ITEM_Y,
                            NatureAltarFactoryVisualLayout.INTAKE_Z, NatureAltarFactoryVisualLayout.ITEM_SCALE, pose,
                            buffers, packedLight, packedOverlay);
                }
                // The output is drawn whether or not the machine is working; drawItem skips it
                // when it is empty.
                drawItem(entry.output(), laneX, NatureAltarFactoryVisualLayout.ITEM_Y,
                        NatureAltarFactoryVisualLayout.OUTPUT_Z, NatureAltarFactoryVisualLayout.ITEM_SCALE, pose,
                        buffers, packedLight, packedOverlay);
            }
            return;
        }
        // NATURE_ALTAR, and any kind not listed, falls to the altar area; the factory kind has
        // already returned above.
        NatureMachineVisualLayout.WorkArea area = switch (kind) {
            case TREE_RITUAL -> NatureMachineVisualLayout.TREE;
            case ANIMAL_SPAWNER -> NatureMachineVisualLayout.ANIMAL_ITEMS;
            case OFFERING -> NatureMachineVisualLayout.OFFERING;
            default -> NatureMachineVisualLayout.ALTAR;
        };
        int count = entries.size();
        for (int index = 0; index < count; index++) {
            RecipeItemDisplayState.Entry entry = entries.get(index);
            // The inputs share the orbit evenly; at rest they line up across the intake.
            if (working) {
                // The inputs are spaced evenly around the circle. With three entries, index 1 sits
                // 2π/3 (120°) ahead of index 0, and all of them turn together.
                float angle = turn + index * (float) (Math.PI * 2) / count;
                drawItem(entry.input(), area.centerX() + (float) Math.cos(angle) * area.orbitRadius(), area.itemY(),
                        area.centerZ() + (float) Math.sin(angle) * area.orbitRadius(), area.itemScale(), pose,
                        buffers, packedLight, packedOverlay);
            } else {
                // The offsets are centred on centerX and spaced one item scale apart. With three
                // entries they are −scale, 0 and +scale; with two they are −0.5 and +0.5 scale.
                float offset = (index - (count - 1) / 2.0F) * area.itemScale();
                drawItem(entry.input(), area.centerX() + offset, area.itemY(), area.intakeZ(), area.itemScale(), pose,
                        buffers, packedLight, packedOverlay);
            }
            // Every entry's output is placed at the same point on the output edge, whatever its
            // index.
            drawItem(entry.output(), area.centerX(), area.itemY(), area.outputZ(), area.itemScale(), pose, buffers,
                    packedLight, packedOverlay);
        }
    }

    private void drawItem(ItemStack stack, float x, float y, float z, float scale, PoseStack pose,
                          MultiBufferSource buffers, int packedLight, int packedOverlay) {
        // A null or empty stack returns before the pose is touched, so the push and pop below
        // always stay paired.
        if (stack == null || stack.isEmpty()) {
            return;
        }
        // The push/pop pair keeps this item's translate and scale from carrying over into the next
        // item drawn.
        pose.pushPose();
        pose.translate(x, y, z);
        pose.scale(scale, scale, scale);
        itemRenderer.renderStatic(stack, packedLight, packedOverlay, pose, buffers);
        pose.popPose();
    }
}
