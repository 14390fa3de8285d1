/*
 * Runs at the end of Mekanism's side-configuration window constructor and may change the page it
 * opens on. It gathers the transmission types that have a tab, in tab order. It passes them with
 * the block's registry id and the window's current page to SideConfigDefaultPage.select. It
 * switches pages only when the chosen type differs.
 */
package com.example.mekanismmagic.mixin.client;

import com.example.mekanismmagic.client.gui.SideConfigDefaultPage;

import java.util.List;

import mekanism.client.gui.IGuiWrapper;
import mekanism.client.gui.element.GuiElement;
import mekanism.client.gui.element.tab.GuiConfigTypeTab;
import mekanism.client.gui.element.window.GuiSideConfiguration;
import mekanism.common.inventory.container.SelectedWindowData;
import mekanism.common.lib.transmitter.TransmissionType;
import mekanism.common.tile.base.TileEntityMekanism;

import net.minecraft.core.registries.BuiltInRegistries;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * remap is false because the target is a Mekanism class. Once the window has picked its first
 * page, this mod's blocks may open another one instead.
 */
@Mixin(value = GuiSideConfiguration.class, remap = false)
abstract class GuiSideConfigurationDefaultPageMixin {
    /**
     * The shadow members are the window's own methods, called on the real window instance.
     */
    @Shadow
    public abstract TransmissionType getCurrentType();

    @Shadow
    public abstract void setCurrentType(TransmissionType type);

    @Shadow
    protected abstract List<GuiElement> typeTabs();

    /**
     * TAIL runs after the constructor has built the type tabs and picked its own page, so both are
     * available here.
     */
    @Inject(method = "<init>", at = @At("TAIL"))
    private void mekanismMagic$selectDefaultPage(IGuiWrapper gui, int x, int y, TileEntityMekanism tile,
            SelectedWindowData data, CallbackInfo ci) {
        // The pages on offer are the ones the window made a tab for.
        List<TransmissionType> available = typeTabs().stream()
                .map(tab -> ((GuiConfigTypeTab) tab).getTransmissionType())
                .toList();
        TransmissionType original = getCurrentType();
        TransmissionType selected = SideConfigDefaultPage.select(
                BuiltInRegistries.BLOCK.getKey(tile.getBlockState().getBlock()), available, original);
        // Reference comparison is enough for enum constants. When select returns the current page,
        // setCurrentType is not called and the window's own choice stands.
        if (selected != original) {
            setCurrentType(selected);
        }
    }
}
