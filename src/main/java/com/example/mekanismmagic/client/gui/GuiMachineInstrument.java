/*
 * Read-only readout element for machine panels, showing a label and a value taken from suppliers,
 * an accent colour, and an optional fill bar. line builds a one-row readout with the label on the
 * left and the value on the right. stacked builds a centred two-line readout, drawing a fill bar
 * when a fill supplier is given. The suppliers are read on every draw and tooltip update, so the
 * readout follows live state. The tooltip is rebuilt only when its lines change.
 */
package com.example.mekanismmagic.client.gui;

import com.example.mekanismmagic.container.MachinePanelLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.function.DoubleSupplier;
import java.util.function.IntSupplier;
import java.util.function.Supplier;

import mekanism.client.gui.IGuiWrapper;
import mekanism.client.gui.element.GuiElement;
import mekanism.client.gui.tooltip.TooltipUtils;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public final class GuiMachineInstrument extends GuiElement {

    private final boolean stacked;
    private final Supplier<Component> label;
    private final Supplier<Component> value;
    private final IntSupplier accent;
    private final Supplier<List<Component>> details;
    private final DoubleSupplier fill;
    /**
     * Holds the lines last passed to setTooltip; each update compares against it to avoid
     * recreating an equal tooltip.
     */
    private List<Component> previousTooltip = List.of();

    private GuiMachineInstrument(
            IGuiWrapper gui,
            MachinePanelLayout.Box box,
            boolean stacked,
            Supplier<Component> label,
            Supplier<Component> value,
            IntSupplier accent,
            Supplier<List<Component>> details,
            DoubleSupplier fill) {
        super(gui, box.x(), box.y(), box.width(), box.height());
        this.stacked = stacked;
        this.label = label;
        this.value = value;
        this.accent = accent;
        this.details = details;
        this.fill = fill;
        // Marked inactive, and mouseClicked also declines every click, so the element never
        // consumes input.
        this.active = false;
    }

    public static GuiMachineInstrument line(
            IGuiWrapper gui,
            MachinePanelLayout.Box box,
            Supplier<Component> label,
            Supplier<Component> value,
            IntSupplier accent,
            Supplier<List<Component>> details) {
        return new GuiMachineInstrument(
                gui, box, false, label, value, accent, details, null);
    }

    public static GuiMachineInstrument stacked(
            IGuiWrapper gui,
            MachinePanelLayout.Box box,
            Supplier<Component> label,
            Supplier<Component> value,
            IntSupplier accent,
            Supplier<List<Component>> details,
            DoubleSupplier fill) {
        return new GuiMachineInstrument(
                gui, box, true, label, value, accent, details, fill);
    }

    @Override
    public void drawBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (!stacked) {
            // Line mode draws a 2 by 4 accent marker at the vertical centre and a one-pixel track
            // along the bottom.
            int centre = relativeY + height / 2;
            graphics.fill(relativeX + 1, centre - 2, relativeX + 3, centre + 2, accent.getAsInt());
            graphics.fill(relativeX + 7, relativeY + height - 2, relativeX + width - 4, relativeY + height - 1,
                    MagicGuiTheme.readoutTrack());
        } else if (fill == null) {
            graphics.fill(relativeX + 1, relativeY + 3, relativeX + 3, relativeY + height - 3, accent.getAsInt());
        }
        if (fill != null) {
            // The bar leaves 4 pixels at each side. NaN or infinite ratios draw an empty bar, and
            // other ratios are clamped to 0..1. For example, width 60 at ratio 0.5 gives 52
            // fillable and 26 filled pixels.
            int fillable = Math.max(0, width - 8);
            double ratio = fill.getAsDouble();
            int filled = Double.isFinite(ratio)
                    ? (int) (fillable * Math.clamp(ratio, 0.0D, 1.0D)) : 0;
            graphics.fill(relativeX + 4, relativeY + height - 4, relativeX + width - 4, relativeY + height - 2,
                    MagicGuiTheme.readoutTrack());
            if (filled > 0) {
                graphics.fill(relativeX + 4, relativeY + height - 4,
                        relativeX + 4 + filled, relativeY + height - 2, accent.getAsInt());
            }
        }
    }

    @Override
    public void renderForeground(GuiGraphics graphics, int mouseX, int mouseY) {
        if (stacked) {
            String title = bounded(label.get(), width - 6);
            String measurement = bounded(value.get(), width - 6);
            graphics.drawString(font(), title, relativeX + (width - font().width(title)) / 2, relativeY + 3,
                    MagicGuiTheme.textMuted(), false);
            graphics.drawString(font(), measurement,
                    relativeX + (width - font().width(measurement)) / 2, relativeY + 13,
                    MagicGuiTheme.textPrimary(), false);
            return;
        }
        // The value may take half the width minus 4 and is right-aligned 5 pixels from the edge.
        // The label gets the space from x+7 up to 5 pixels before the value.
        String measurement = bounded(value.get(), Math.max(0, width / 2 - 4));
        int measurementX = relativeX + width - 5 - font().width(measurement);
        String title = bounded(label.get(), measurementX - relativeX - 12);
        // Vertically centres one line of text within the element's height.
        int baseline = relativeY + (height - font().lineHeight) / 2;
        graphics.drawString(font(), title, relativeX + 7, baseline, MagicGuiTheme.textMuted(), false);
        graphics.drawString(font(), measurement, measurementX, baseline,
                MagicGuiTheme.textPrimary(), false);
    }

    /**
     * Returns the text unchanged if it fits, otherwise cuts it and appends an ellipsis. When even
     * the ellipsis does not fit, a bare prefix is returned instead, and a non-positive width gives
     * an empty string.
     */
    private String bounded(Component component, int wholeMaxWidth) {
        if (wholeMaxWidth <= 0) {
            return "";
        }
        String text = component.getString();
        if (font().width(text) <= wholeMaxWidth) {
            return text;
        }
        if (wholeMaxWidth < font().width("…")) {
            return font().plainSubstrByWidth(text, wholeMaxWidth);
        }
        return font().plainSubstrByWidth(text, wholeMaxWidth - font().width("…")) + "…";
    }

    @Override
    public void updateTooltip(int mouseX, int mouseY) {
        // The first line is "label: value". A detail line is dropped when its text equals a line
        // already added, including that first line.
        List<Component> next = new ArrayList<>();
        next.add(label.get().copy().append(": ").append(value.get()));
        for (Component detail : details.get()) {
            if (next.stream().noneMatch(previous -> previous.getString().equals(detail.getString()))) {
                next.add(detail);
            }
        }
        // Compares the lists line by line, so the tooltip is created only when its content
        // actually changes.
        if (!next.equals(previousTooltip)) {
            previousTooltip = List.copyOf(next);
            setTooltip(TooltipUtils.create(previousTooltip));
        }
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        return false;
    }

    /**
     * Checks only visibility and absolute bounds, not active, with the right and bottom edges
     * excluded.
     */
    @Override
    public boolean isMouseOver(double mouseX, double mouseY) {
        return visible && mouseX >= getX() && mouseY >= getY()
                && mouseX < getX() + width && mouseY < getY() + height;
    }
}
