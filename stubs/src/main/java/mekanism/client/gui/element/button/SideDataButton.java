// Stand-in for Mekanism's SideDataButton: only the members this mod calls. One face of the
// side-configuration cross, coloured by the data type set on that face.
package mekanism.client.gui.element.button;

import java.util.function.Supplier;

import mekanism.api.RelativeSide;
import mekanism.api.text.EnumColor;
import mekanism.client.gui.IGuiWrapper;
import mekanism.common.tile.base.TileEntityMekanism;
import mekanism.common.tile.component.config.DataType;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;

public class SideDataButton extends MekanismButton {
    private final RelativeSide side;
    private final Supplier<DataType> dataType;
    private final Supplier<EnumColor> color;

    public SideDataButton(IGuiWrapper gui, int x, int y, RelativeSide side, Supplier<DataType> dataType,
                          Supplier<EnumColor> color, TileEntityMekanism tile, SideClick onPress, boolean rightClick) {
        super(gui, x, y, 14, 14, Component.empty(),
                (element, mouseX, mouseY) -> onPress.onClick(tile.getBlockPos(), 0, side) != null,
                rightClick ? (element, mouseX, mouseY) -> onPress.onClick(tile.getBlockPos(), 1, side) != null : null);
        this.side = side;
        this.dataType = dataType;
        this.color = color;
    }

    public RelativeSide getSide() {
        return side;
    }

    public DataType getDataType() {
        return dataType.get();
    }

    @Override
    public void drawBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        EnumColor tint = color.get();
        // A flat fill here, where Mekanism tints its button texture instead.
        graphics.fill(relativeX, relativeY, relativeX + width, relativeY + height,
                tint == null ? 0xFF8B8B8B : 0xFF000000 | tint.getRgb());
    }

    @Override
    public void renderForeground(GuiGraphics graphics, int mouseX, int mouseY) {
    }

    /** What a click on a face sends: given the machine's position, 0 or 1 for the mouse button, and the face. */
    @FunctionalInterface
    public interface SideClick {
        Object onClick(BlockPos pos, int clickType, RelativeSide side);
    }
}
