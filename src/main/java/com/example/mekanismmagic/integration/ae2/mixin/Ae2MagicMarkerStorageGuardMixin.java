/*
 * Stops magic resource marker items from entering AE2 config-menu slots whose backing generic
 * inventory is in storage mode. Both injections run at the head of their target and test the same
 * two conditions: isItemValid then answers false, and setItemDirect is cancelled before it writes.
 * Slots in any other mode, and all non-marker items, are left to AE2's normal handling.
 */
package com.example.mekanismmagic.integration.ae2.mixin;

import appeng.helpers.externalstorage.GenericStackInv;
import appeng.util.ConfigMenuInventory;

import com.example.mekanismmagic.integration.ae2.storage.MagicResourceMarkerItem;

import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = ConfigMenuInventory.class, remap = false)
public abstract class Ae2MagicMarkerStorageGuardMixin {
    /**
     * Shadow of the wrapped GenericStackInv; its mode decides whether the guard applies at all.
     */
    @Shadow
    public abstract GenericStackInv getDelegate();

    @Inject(method = "isItemValid", at = @At("HEAD"), cancellable = true)
    private void mekanismMagic$rejectRealSlot(int slot, ItemStack stack,
            CallbackInfoReturnable<Boolean> cir) {
        if (stack.getItem() instanceof MagicResourceMarkerItem
                && getDelegate().getMode() == GenericStackInv.Mode.STORAGE) {
            // Answering false makes the slot refuse a marker for any insertion path that checks
            // isItemValid first.
            cir.setReturnValue(false);
        }
    }

    // A marker item is never written directly into a storage-mode slot.
    @Inject(method = "setItemDirect", at = @At("HEAD"), cancellable = true)
    private void mekanismMagic$preserveRealSlot(int slot, ItemStack stack, CallbackInfo ci) {
        if (stack.getItem() instanceof MagicResourceMarkerItem
                && getDelegate().getMode() == GenericStackInv.Mode.STORAGE) {
            ci.cancel();
        }
    }
}
