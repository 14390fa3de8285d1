// Stand-in for Mekanism's GuiConfigTypeTab: only the members this mod calls. A tab of the
// side-configuration window that picks the transmission type shown.
package mekanism.client.gui.element.tab;

import mekanism.client.gui.IGuiWrapper;
import mekanism.client.gui.element.GuiInsetElement;
import mekanism.client.gui.element.window.GuiSideConfiguration;
import mekanism.common.lib.transmitter.TransmissionType;

import net.minecraft.resources.ResourceLocation;

public class GuiConfigTypeTab extends GuiInsetElement<Void> {
    private final TransmissionType transmission;
    private final GuiSideConfiguration<?> window;

    public GuiConfigTypeTab(IGuiWrapper gui, TransmissionType transmission, int x, int y,
                            GuiSideConfiguration<?> window, boolean left) {
        super(ResourceLocation.fromNamespaceAndPath("mekanism", "gui/" + transmission.name().toLowerCase() + ".png"),
                gui, null, x, y, 26, 18, left);
        this.transmission = transmission;
        this.window = window;
    }

    public TransmissionType getTransmissionType() {
        return transmission;
    }

    @Override
    public void onClick(double mouseX, double mouseY, int button) {
        window.setCurrentType(transmission);
    }
}
