/*
 * Intercepts button clicks on every container menu before the normal handling runs. Only the AE
 * configuration button ids are handled here, and every other id passes through. A click on one of
 * those ids is always cancelled: it returns false unless the whole chain of server-side checks
 * passes, and otherwise it returns the result of toggling the function.
 */
package com.example.mekanismmagic.mixin;

import com.example.mekanismmagic.api.IMekanismMagicAutomation;
import com.example.mekanismmagic.integration.common.network.MachineAeResourceHooks;

import mekanism.common.inventory.container.tile.MekanismTileContainer;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(AbstractContainerMenu.class)
public abstract class AbstractContainerMenuAeResourceMixin {
    @Inject(method = "clickMenuButton", at = @At("HEAD"), cancellable = true)
    private void mekanismMagic$toggleNativeAeSupply(
            Player player,
            int buttonId,
            CallbackInfoReturnable<Boolean> cir
    ) {
        // Ids other than configuration ids reach the normal button handling untouched.
        if (!MachineAeResourceHooks.isConfigurationButton(buttonId)) {
            return;
        }
        // The click needs a server player whose open menu is this Mekanism tile menu, with access
        // to it, on an automation tile that is still in the level at its position and reports AE
        // support.
        if (!(player instanceof ServerPlayer)
                || player.containerMenu != (Object) this
                || !((Object) this instanceof MekanismTileContainer<?> menu)
                || !menu.canPlayerAccess(player)
                || !menu.stillValid(player)
                || !(menu.getTileEntity() instanceof IMekanismMagicAutomation)
                || menu.getTileEntity().isRemoved()
                || player.level().getBlockEntity(menu.getTileEntity().getBlockPos()) != menu.getTileEntity()
                || !MachineAeResourceHooks.snapshot(menu.getTileEntity()).supported()) {
            cir.setReturnValue(false);
            return;
        }
        cir.setReturnValue(MachineAeResourceHooks.toggleFunction(menu.getTileEntity(), buttonId));
    }
}
