// Stand-in for Mekanism's GuiEnergyTab: only the members this mod calls. The left-hand tab whose
// tooltip gives the stored energy and the last use per tick.
package mekanism.client.gui.element.tab;

import java.util.List;
import java.util.function.LongSupplier;

import mekanism.api.energy.IEnergyContainer;
import mekanism.client.gui.IGuiWrapper;
import mekanism.client.gui.element.GuiInsetElement;
import mekanism.client.gui.tooltip.TooltipUtils;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class GuiEnergyTab extends GuiInsetElement<IEnergyContainer> {
    private final LongSupplier lastUsage;

    public GuiEnergyTab(IGuiWrapper gui, IEnergyContainer container, LongSupplier lastUsage) {
        super(ResourceLocation.fromNamespaceAndPath("mekanism", "gui/energy_info.png"), gui, container, -26, 138, 26,
                18, true);
        this.lastUsage = lastUsage;
    }

    @Override
    public void updateTooltip(int mouseX, int mouseY) {
        setTooltip(TooltipUtils.create(List.of(
                Component.translatable("gui.mekanism.using", lastUsage.getAsLong()),
                Component.translatable("gui.mekanism.stored", dataSource.getEnergy(), dataSource.getMaxEnergy()))));
    }
}
