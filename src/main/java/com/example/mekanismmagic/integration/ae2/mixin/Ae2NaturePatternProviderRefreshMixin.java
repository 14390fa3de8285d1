/*
 * After each pattern provider finishes updatePatterns, its logic is handed to
 * Ae2NaturePatternCacheRefresher.track, so the refresher sees providers whose pattern lists were
 * just rebuilt.
 */
package com.example.mekanismmagic.integration.ae2.mixin;

import appeng.helpers.patternprovider.PatternProviderLogic;

import com.example.mekanismmagic.integration.ae2.Ae2NaturePatternCacheRefresher;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = PatternProviderLogic.class, remap = false)
public abstract class Ae2NaturePatternProviderRefreshMixin {
    @Inject(method = "updatePatterns", at = @At("RETURN"))
    private void mekanismMagic$trackNaturePatternProvider(CallbackInfo ci) {
        // The cast goes through Object because the mixin class is not a PatternProviderLogic at
        // compile time.
        Ae2NaturePatternCacheRefresher.track((PatternProviderLogic) (Object) this);
    }
}
