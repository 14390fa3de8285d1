// Stand-in for Mekanism's GuiProgress: only the members this mod calls. A progress arrow filled by its
// handler's progress, linked to the recipe-viewer categories a click on it would open.
package mekanism.client.gui.element.progress;

import java.util.List;
import java.util.function.BooleanSupplier;

import mekanism.client.gui.IGuiWrapper;
import mekanism.client.gui.element.GuiElement;
import mekanism.client.recipe_viewer.type.IRecipeViewerRecipeType;
import mekanism.common.inventory.warning.WarningTracker;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

public class GuiProgress extends GuiElement {
    protected final ProgressType type;
    private final IProgressInfoHandler handler;
    private List<IRecipeViewerRecipeType<?>> recipeViewerCategories = List.of();
    private BooleanSupplier warning = () -> false;

    public GuiProgress(IProgressInfoHandler handler, ProgressType type, IGuiWrapper gui, int x, int y) {
        super(gui, x, y, type.getWidth(), type.getHeight());
        this.type = type;
        this.handler = handler;
    }

    public GuiProgress recipeViewerCategories(IRecipeViewerRecipeType<?>... categories) {
        this.recipeViewerCategories = List.of(categories);
        return this;
    }

    public List<IRecipeViewerRecipeType<?>> getRecipeViewerCategories() {
        return recipeViewerCategories;
    }

    public GuiProgress warning(WarningTracker.WarningType type, BooleanSupplier warning) {
        // The type is ignored and a warning draws nothing here, while Mekanism registers it with
        // the screen's warning tracker and shows a warning overlay.
        this.warning = warning;
        return this;
    }

    public boolean hasWarning() {
        return warning.getAsBoolean();
    }

    public ProgressType getType() {
        return type;
    }

    protected double getProgress() {
        return handler.getProgress();
    }

    /** The share of the arrow drawn filled, from 0 to 1. */
    public double getDisplayedProgress() {
        return Math.clamp(getProgress(), 0.0D, 1.0D);
    }

    @Override
    public void drawBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        ResourceLocation texture = ResourceLocation.fromNamespaceAndPath("mekanism",
                "gui/progress/" + type.name().toLowerCase() + ".png");
        graphics.blit(texture, relativeX, relativeY, 0, 0, width, height);
        double progress = getDisplayedProgress();
        if (progress > 0) {
            if (type.isVertical()) {
                graphics.blit(texture, relativeX, relativeY, width, 0, width, (int) (progress * height));
            } else {
                graphics.blit(texture, relativeX, relativeY, 0, height, (int) (progress * width), height);
            }
        }
    }
}
