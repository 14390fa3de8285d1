/*
 * Forwards lifecycle events of every Mekanism tile entity to MachineAeResourceHooks. The server
 * tick is forwarded at its start. Removal, block removal, NBT save and load, and container tracker
 * registration are forwarded after the tile's own code.
 */
package com.example.mekanismmagic.mixin;

import com.example.mekanismmagic.integration.common.network.MachineAeResourceHooks;

import mekanism.common.inventory.container.MekanismContainer;
import mekanism.common.tile.base.TileEntityMekanism;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = TileEntityMekanism.class, remap = false)
public abstract class TileEntityMekanismAeResourceMixin {
    /**
     * tickServer is static and passes the tile as a parameter, so this hook is static too and
     * takes the tile from that parameter.
     */
    @Inject(method = "tickServer", at = @At("HEAD"))
    private static void mekanismMagic$pullNativeAeResources(
            Level ignoredLevel,
            BlockPos ignoredPos,
            BlockState ignoredState,
            TileEntityMekanism tile,
            CallbackInfo ignoredCallback
    ) {
        MachineAeResourceHooks.tick(tile);
    }

    @Inject(method = "setRemoved", at = @At("TAIL"))
    private void mekanismMagic$suspendNativeAeResources(CallbackInfo ignoredCallback) {
        // Runs after the tile has marked itself removed and is kept apart from blockRemoved, which
        // has its own hook.
        MachineAeResourceHooks.onRemoved((TileEntityMekanism)(Object)this);
    }

    @Inject(method = "blockRemoved", at = @At("TAIL"))
    private void mekanismMagic$removeNativeAeResources(CallbackInfo ignoredCallback) {
        MachineAeResourceHooks.onBlockRemoved((TileEntityMekanism)(Object)this);
    }

    @Inject(method = "saveAdditional", at = @At("TAIL"))
    private void mekanismMagic$saveNativeAeResources(
            CompoundTag tag,
            HolderLookup.Provider registries,
            CallbackInfo ignoredCallback
    ) {
        // Injected at the tail, so the hook writes into the same tag after the tile has saved its
        // own data.
        MachineAeResourceHooks.save((TileEntityMekanism)(Object)this, tag, registries);
    }

    @Inject(method = "loadAdditional", at = @At("TAIL"))
    private void mekanismMagic$loadNativeAeResources(
            CompoundTag tag,
            HolderLookup.Provider registries,
            CallbackInfo ignoredCallback
    ) {
        // Injected at the tail, so the hook reads after the tile has loaded its own state from the
        // tag.
        MachineAeResourceHooks.load((TileEntityMekanism)(Object)this, tag, registries);
    }

    @Inject(method = "addContainerTrackers", at = @At("TAIL"))
    private void mekanismMagic$trackNativeAeResources(
            MekanismContainer container,
            CallbackInfo ignoredCallback
    ) {
        // Adds the hook's trackers to the same container after the tile has registered its own.
        MachineAeResourceHooks.addContainerTrackers((TileEntityMekanism)(Object)this, container);
    }
}
