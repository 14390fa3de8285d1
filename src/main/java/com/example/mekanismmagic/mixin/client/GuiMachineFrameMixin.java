/*
 * Draws a larger background case around Mekanism screens that implement MagicThemedScreen, and
 * makes clicks on that added border count as inside the screen. Both hooks run for every
 * GuiMekanism, so each checks for the marker first and leaves other screens alone.
 */
package com.example.mekanismmagic.mixin.client;

import com.example.mekanismmagic.client.gui.MagicThemedScreen;
import com.example.mekanismmagic.container.MachineFrameLayout;

import mekanism.client.gui.GuiMekanism;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArgs;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;
import org.spongepowered.asm.mixin.injection.invoke.arg.Args;

@Mixin(value = GuiMekanism.class, remap = false)
abstract class GuiMachineFrameMixin {

    /**
     * Rewrites only the arguments of the renderBackgroundTexture call inside renderBg, so the
     * drawn texture grows while the screen's own position and size stay the same.
     */
    @ModifyArgs(
        method = "renderBg",
        at = @At(
            value = "INVOKE",
            target = "Lmekanism/client/gui/GuiUtils;renderBackgroundTexture(Lnet/minecraft/client/gui/GuiGraphics;Lnet/minecraft/resources/ResourceLocation;IIIIIIII)V"
        )
    )
    private void mekanismMagic$padMachineCase(Args args) {
        if (!(this instanceof MagicThemedScreen)) {
            return;
        }

        // Grow the background by the padding on every side
        int padding = MachineFrameLayout.CASE_PADDING;
        // Indices count from the GuiGraphics at 0 and the ResourceLocation at 1, so 4 and 5 are
        // the third and fourth ints and 6 and 7 the fifth and sixth; with a padding of 4, a 100
        // and a 176 become 96 and 184.
        args.set(4, ((Integer) args.get(4)) - padding);
        args.set(5, ((Integer) args.get(5)) - padding);
        args.set(6, ((Integer) args.get(6)) + padding * 2);
        args.set(7, ((Integer) args.get(7)) + padding * 2);
    }

    /**
     * Hooking at RETURN lets the original test run first; only a true "outside" result is looked
     * at again, and it is flipped to false when containsFrame places the point in the padded
     * frame.
     */
    @Inject(method = "hasClickedOutside", at = @At("RETURN"), cancellable = true)
    private void mekanismMagic$keepPaddedBorderInside(double mouseX, double mouseY, int left, int top, int button, CallbackInfoReturnable<Boolean> callback) {
        if (!callback.getReturnValueZ() || !(this instanceof MagicThemedScreen)) {
            return;
        }

        // Clicks on the padded border still count as inside the screen
        GuiMekanism<?> gui = (GuiMekanism<?>) (Object) this;
        if (MachineFrameLayout.containsFrame(mouseX, mouseY, gui.getGuiLeft(), gui.getGuiTop(), gui.getXSize(), gui.getYSize())) {
            callback.setReturnValue(false);
        }
    }
}
