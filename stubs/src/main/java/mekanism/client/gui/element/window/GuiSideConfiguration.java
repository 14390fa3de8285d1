// Stand-in for Mekanism's GuiSideConfiguration: only the members this mod calls. The side
// configuration window: one tab per transmission type the machine configures (four on the left, the
// rest on the right), a status screen, the six faces in a cross, the eject button at (136, 6) and the
// clear button at (136, 95).
package mekanism.client.gui.element.window;

import java.util.ArrayList;
import java.util.List;

import mekanism.api.RelativeSide;
import mekanism.client.gui.IGuiWrapper;
import mekanism.client.gui.element.GuiElement;
import mekanism.client.gui.element.GuiInnerScreen;
import mekanism.client.gui.element.button.SideDataButton;
import mekanism.client.gui.element.button.TooltipToggleButton;
import mekanism.client.gui.element.tab.GuiConfigTypeTab;
import mekanism.client.gui.tooltip.TooltipUtils;
import mekanism.common.MekanismLang;
import mekanism.common.inventory.container.SelectedWindowData;
import mekanism.common.lib.transmitter.TransmissionType;
import mekanism.common.tile.base.TileEntityMekanism;
import mekanism.common.tile.component.config.DataType;
import mekanism.common.tile.interfaces.ISideConfiguration;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class GuiSideConfiguration<TILE extends TileEntityMekanism & ISideConfiguration> extends GuiWindow {
    public static final int WIDTH = 156;
    public static final int HEIGHT = 135;

    protected final TILE tile;
    private final List<GuiConfigTypeTab> typeTabs = new ArrayList<>();
    private TransmissionType currentType;

    public GuiSideConfiguration(IGuiWrapper gui, int x, int y, TILE tile, SelectedWindowData data) {
        super(gui, x, y, WIDTH, HEIGHT, data);
        this.tile = tile;
        List<TransmissionType> types = new ArrayList<>();
        for (TransmissionType type : TransmissionType.values()) {
            if (tile.getConfig().getConfig(type) != null) {
                types.add(type);
            }
        }
        currentType = types.isEmpty() ? null : types.getFirst();
        for (int index = 0; index < types.size(); index++) {
            boolean left = index < 4;
            typeTabs.add(addChild(new GuiConfigTypeTab(gui, types.get(index), relativeX + (left ? -26 : WIDTH),
                    relativeY + 2 + 28 * (index % 4), this, left)));
        }
        addChild(new GuiInnerScreen(gui, relativeX + 38, relativeY + 25, 80, 12,
                () -> List.of(Component.translatable("mekanism.gui.eject",
                        currentType == null ? "" : currentType.name()))));
        for (RelativeSide side : RelativeSide.values()) {
            int buttonX = switch (side) {
                case BACK, LEFT -> 44;
                case FRONT, BOTTOM, TOP -> 67;
                case RIGHT -> 90;
            };
            int buttonY = switch (side) {
                case BACK, BOTTOM -> 92;
                case LEFT, FRONT, RIGHT -> 69;
                case TOP -> 46;
            };
            // A click on a face does nothing in this stub, since its handler returns null; in
            // Mekanism the click changes that face's data type for the current transmission.
            addChild(new SideDataButton(gui, relativeX + buttonX, relativeY + buttonY, side,
                    () -> dataType(side), () -> dataType(side) == DataType.NONE ? null : dataType(side).getColor(),
                    tile, (pos, click, relativeSide) -> null, true));
        }
        // The eject button always shows off here and pressing it changes nothing; in Mekanism it
        // shows and switches the machine's auto-eject for the current type.
        addChild(new TooltipToggleButton(gui, relativeX + 136, relativeY + 6, 14, getButtonLocation("auto_eject"),
                () -> false, (element, mouseX, mouseY) -> true, null,
                TooltipUtils.create(MekanismLang.NO_EJECT), TooltipUtils.create(MekanismLang.NO_EJECT)));
        // Pressing clear changes nothing in this stub; in Mekanism it resets the sides of the
        // current type.
        addChild(new TooltipToggleButton(gui, relativeX + 136, relativeY + 95, 14, getButtonLocation("clear_sides"),
                () -> true, (element, mouseX, mouseY) -> true, null,
                TooltipUtils.create(MekanismLang.SIDE_CONFIG_CLEAR), TooltipUtils.create(MekanismLang.SIDE_CONFIG_CLEAR)));
        updateTabs();
    }

    private DataType dataType(RelativeSide side) {
        return currentType == null ? DataType.NONE : tile.getConfig().getConfig(currentType).getDataType(side);
    }

    public TransmissionType getCurrentType() {
        return currentType;
    }

    public void setCurrentType(TransmissionType type) {
        currentType = type;
        updateTabs();
    }

    /** The tab of the type shown is hidden; the others can be clicked. */
    public void updateTabs() {
        for (GuiConfigTypeTab tab : typeTabs) {
            tab.visible = tab.getTransmissionType() != currentType;
        }
    }

    @Override
    public void renderForeground(GuiGraphics graphics, int mouseX, int mouseY) {
        super.renderForeground(graphics, mouseX, mouseY);
        drawTitleText(graphics, MekanismLang.CONFIG_TYPE.translate(currentType == null ? "" : currentType.name()), 5);
        drawScrollingString(graphics, MekanismLang.SLOTS.translate(), 0, 120, TextAlignment.CENTER,
                subheadingTextColor(), 4, false);
    }

    protected List<GuiElement> typeTabs() {
        return List.copyOf(typeTabs);
    }
}
