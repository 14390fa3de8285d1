/*
 * Runs after AbstractMeAeSupport finishes updatePatterns and registers that support instance with
 * the nature pattern cache refresher. It does this only on the logical server. The shadowed
 * ownerTile gives access to the owning tile's level.
 */
package com.example.mekanismmagic.integration.mekenergistics.mixin;

import com.beipuo.mekenergistics.blockentity.support.AbstractMeAeSupport;
import com.example.mekanismmagic.integration.mekenergistics.MekEnergisticsNaturePatternCacheRefresher;

import mekanism.common.tile.base.TileEntityMekanism;

import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = AbstractMeAeSupport.class, remap = false)
public abstract class MekEnergisticsNaturePatternCacheMixin {
    @Shadow
    @Final
    protected TileEntityMekanism ownerTile;

    /**
     * Injecting at RETURN means the refresher is handed the support only after its patterns have
     * been rebuilt.
     */
    @Inject(method = "updatePatterns", at = @At("RETURN"))
    private void mekanismMagic$trackNaturePatternProvider(CallbackInfo ci) {
        Level level = ownerTile.getLevel();
        // A tile with no level yet, or one on the client, is skipped, so only server-side supports
        // are tracked.
        if (level != null && !level.isClientSide()) {
            MekEnergisticsNaturePatternCacheRefresher.track((AbstractMeAeSupport) (Object) this);
        }
    }
}
