/*
 * Hooks AE2's pattern decoding so that encoded pattern items carrying this mod's markers decode
 * into its own pattern types before AE2's default decoder runs. Aura bottling markers are checked
 * first and win; nature altar context is only considered when no bottling marker is present.
 */
package com.example.mekanismmagic.integration.ae2.mixin;

import appeng.api.crafting.IPatternDetails;
import appeng.api.stacks.AEItemKey;
import appeng.crafting.pattern.AEPatternDecoder;

import com.example.mekanismmagic.integration.ae2.Ae2AuraBottlingProvider;
import com.example.mekanismmagic.integration.ae2.Ae2NatureAltarPattern;

import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = AEPatternDecoder.class, remap = false)
public abstract class Ae2NaturePatternDecoderMixin {
    @Inject(method = "decodePattern", at = @At("HEAD"), cancellable = true)
    private void mekanismMagic$decodeNatureAltarPattern(AEItemKey definition, Level level,
            CallbackInfoReturnable<IPatternDetails> cir) {
        if (Ae2AuraBottlingProvider.containsPatternMarker(definition)) {
            cir.setReturnValue(Ae2AuraBottlingProvider.tryDecode(definition));
            // The result is already set, but the handler keeps running without this return, so a
            // definition carrying both markers would have its bottling result replaced by the
            // altar decoder.
            return;
        }
        if (Ae2NatureAltarPattern.containsNatureAltarContext(definition)) {
            // The altar decoder's result replaces AE2's own decoding for any definition with
            // nature altar context.
            cir.setReturnValue(Ae2NatureAltarPattern.tryDecode(definition, level));
        }
    }
}
