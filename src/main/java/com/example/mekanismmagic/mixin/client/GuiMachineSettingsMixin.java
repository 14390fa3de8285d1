/*
 * Adds a machine settings tab to themed Mekanism screens whose menu holds a tile implementing
 * IMekanismMagicAutomation, after the original init has built the screen's other widgets.
 */
package com.example.mekanismmagic.mixin.client;

import com.example.mekanismmagic.api.IMekanismMagicAutomation;
import com.example.mekanismmagic.client.gui.GuiMachineSettingsTab;
import com.example.mekanismmagic.client.gui.MagicLeftControlLayout;
import com.example.mekanismmagic.client.gui.MagicThemedScreen;
import com.example.mekanismmagic.container.MachinePanelLayout;

import mekanism.client.gui.GuiMekanism;
import mekanism.client.gui.element.GuiElement;
import mekanism.common.inventory.container.tile.MekanismTileContainer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = GuiMekanism.class, remap = false)
abstract class GuiMachineSettingsMixin {

    /**
     * Stands in for GuiMekanism's own addRenderableWidget, so the tab is registered as a
     * renderable child of the screen.
     */
    @Shadow
    protected abstract <T extends GuiElement> T addRenderableWidget(T widget);

    @Inject(method = "init", at = @At("TAIL"))
    private void mekanismMagic$addMachineSettings(CallbackInfo ci) {
        GuiMekanism<?> gui = (GuiMekanism<?>) (Object) this;
        // The pattern binding names the menu for use below; a screen that fails any of the three
        // tests gets no tab.
        if (!(gui instanceof MagicThemedScreen)
                || !(gui.getMenu() instanceof MekanismTileContainer<?> menu)
                || !(menu.getTileEntity() instanceof IMekanismMagicAutomation)) {
            return;
        }

        // init runs again on resize; don't add a second tab
        if (gui.children().stream().anyMatch(child -> child instanceof GuiMachineSettingsTab)) {
            return;
        }

        // The tab is given the screen and the tile; its box takes its second argument from
        // MagicLeftControlLayout.settingsY for this screen.
        addRenderableWidget(new GuiMachineSettingsTab(
            gui,
            menu.getTileEntity(),
            new MachinePanelLayout.Box(-26, MagicLeftControlLayout.settingsY(gui), 26, 26)
        ));
    }
}
