/*
 * Downward progress arrow for factories that draws Mekanism's DOWN texture at the size
 * MachineArrowLayout gives, with a band cut out of the shaft. The constructor takes position and
 * size from the layout box. drawBackground temporarily switches to the texture's own size and
 * draws the texture twice under scissors, shifting the lower part up by the cut length.
 * getProgress rescales the reported progress so the fill edge lands on the same row in the
 * shortened drawing.
 */
package com.example.mekanismmagic.client.gui;

import com.example.mekanismmagic.container.MachineArrowLayout;
import com.example.mekanismmagic.container.MachinePanelLayout;

import mekanism.client.gui.IGuiWrapper;
import mekanism.client.gui.element.progress.GuiProgress;
import mekanism.client.gui.element.progress.IProgressInfoHandler;
import mekanism.client.gui.element.progress.ProgressType;

import net.minecraft.client.gui.GuiGraphics;

import org.joml.Matrix4f;

public final class GuiMachineProgress extends GuiProgress {

    private GuiMachineProgress(
            IProgressInfoHandler handler,
            IGuiWrapper gui,
            MachinePanelLayout.Box bounds) {
        super(handler, ProgressType.DOWN, gui, bounds.x(), bounds.y());
        this.width = bounds.width();
        this.height = bounds.height();
    }

    public static GuiMachineProgress factoryDown(
            IProgressInfoHandler handler,
            IGuiWrapper gui,
            int x) {

        return new GuiMachineProgress(
                handler,
                gui,
                MachineArrowLayout.factoryDown(x));
    }

    /**
     * Builds the box from the current relative position, so it reflects any move made after
     * construction.
     */
    public MachinePanelLayout.Box displayBounds() {
        return new MachinePanelLayout.Box(
                relativeX,
                relativeY,
                width,
                height);
    }

    @Override
    protected double getProgress() {
        double progress = super.getProgress();
        // NaN or non-positive progress draws nothing, and anything at 1 or above fills completely,
        // so the mapping below only sees values strictly between 0 and 1.
        if (Double.isNaN(progress) || progress <= 0.0D) {
            return 0.0D;
        }

        if (progress >= 1.0D) {
            return 1.0D;
        }

        // Map the visible fill onto the native texture, skipping the three rows cut out by the slices
        int visibleProgress = (int) (progress * MachineArrowLayout.FACTORY_DOWN_HEIGHT);
        int fillY = visibleProgress > MachineArrowLayout.FACTORY_SHAFT_CUT_START
                ? visibleProgress + MachineArrowLayout.FACTORY_SHAFT_CUT_LENGTH
                : visibleProgress;

        // Zero rows returns 0 outright. For other values, nextUp raises the fraction by one ulp so
        // it never sits just below fillY divided by the texture height.
        if (fillY == 0) {
            return 0.0D;
        }

        return Math.nextUp((double) fillY / type.getHeight());
    }

    @Override
    public void drawBackground(
            GuiGraphics graphics,
            int mouseX,
            int mouseY,
            float partialTicks) {
        int configuredWidth = width;
        int configuredHeight = height;

        // The scissor bounds below are built from the pose's translation plus the element's
        // relative position.
        Matrix4f pose = graphics.pose().last().pose();
        int bodyX = (int) pose.m30() + relativeX;
        int bodyY = (int) pose.m31() + relativeY;

        // The parent draws at the texture's own size, so width and height are swapped for the
        // draw. The finally block puts the configured size back even if drawing throws.
        width = type.getWidth();
        height = type.getHeight();

        try {
            // Upper slice: rows from 0 up to the cut start, drawn unshifted.
            renderSlice(
                    graphics,
                    mouseX,
                    mouseY,
                    partialTicks,
                    bodyX,
                    bodyY,
                    configuredWidth,
                    0,
                    MachineArrowLayout.FACTORY_SHAFT_CUT_START,
                    0);
            // Lower slice: clipped from the cut start to the configured height, with the texture
            // moved up by the cut length so the rows behind the cut stay hidden.
            renderSlice(
                    graphics,
                    mouseX,
                    mouseY,
                    partialTicks,
                    bodyX,
                    bodyY,
                    configuredWidth,
                    MachineArrowLayout.FACTORY_SHAFT_CUT_START,
                    configuredHeight,
                    -MachineArrowLayout.FACTORY_SHAFT_CUT_LENGTH);
        } finally {
            width = configuredWidth;
            height = configuredHeight;
        }
    }

    /**
     * Clips drawing to one horizontal band of the body and draws the whole texture shifted by
     * sourceOffset. The pose push and pop, and the scissor enable and disable, are each paired in
     * finally.
     */
    private void renderSlice(
            GuiGraphics graphics,
            int mouseX,
            int mouseY,
            float partialTicks,
            int bodyX,
            int bodyY,
            int configuredWidth,
            int clipTop,
            int clipBottom,
            int sourceOffset) {
        graphics.enableScissor(
                bodyX,
                bodyY + clipTop,
                bodyX + configuredWidth,
                bodyY + clipBottom);
        graphics.pose().pushPose();
        try {
            graphics.pose().translate(0.0F, sourceOffset, 0.0F);
            super.drawBackground(
                    graphics,
                    mouseX,
                    mouseY,
                    partialTicks);
        } finally {
            graphics.pose().popPose();
            graphics.disableScissor();
        }
    }
}
