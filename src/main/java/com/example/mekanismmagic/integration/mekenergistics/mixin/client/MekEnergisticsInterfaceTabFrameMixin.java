/*
 * On the client, moves the ME interface overlay's tab button by adding 3 to the first int passed
 * to its ButtonBounds constructor, but only when the screen is a MagicThemedScreen. @Pseudo lets
 * the mixin be skipped when the overlay class is absent.
 */
package com.example.mekanismmagic.integration.mekenergistics.mixin.client;

import com.example.mekanismmagic.client.gui.MagicThemedScreen;

import mekanism.client.gui.GuiMekanism;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArgs;
import org.spongepowered.asm.mixin.injection.invoke.arg.Args;

@Pseudo
@Mixin(targets = "com.beipuo.mekenergistics.client.overlay.MeInterfaceWindowOverlay", remap = false)
abstract class MekEnergisticsInterfaceTabFrameMixin {
    @ModifyArgs(
            method = "buttonBounds",
            at = @At(
                    value = "INVOKE",
                    target = "Lcom/beipuo/mekenergistics/client/overlay/MeInterfaceWindowOverlay$ButtonBounds;<init>(II)V"))
    private static void mekanismMagic$alignInterfaceTab(Args args, GuiMekanism<?> gui) {
        if (gui instanceof MagicThemedScreen) {
            // For example, a first argument of 10 becomes 13; screens of any other type keep the
            // value unchanged.
            args.set(0, args.<Integer>get(0) + 3);
        }
    }
}
