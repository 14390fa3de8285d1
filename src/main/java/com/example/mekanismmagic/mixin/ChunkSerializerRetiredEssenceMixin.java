/*
 * Hooks the head of the static chunk read, so RetiredEssenceMachines gets the raw chunk tag before
 * read parses it into a chunk.
 */
package com.example.mekanismmagic.mixin;

import com.example.mekanismmagic.integration.common.cleanup.RetiredEssenceMachines;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.ai.village.poi.PoiManager;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ProtoChunk;
import net.minecraft.world.level.chunk.storage.ChunkSerializer;
import net.minecraft.world.level.chunk.storage.RegionStorageInfo;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ChunkSerializer.class)
public abstract class ChunkSerializerRetiredEssenceMixin {
    @Inject(method = "read", at = @At("HEAD"))
    private static void mekanismMagic$discardRetiredEssenceMachines(
            ServerLevel level,
            PoiManager poiManager,
            RegionStorageInfo regionStorageInfo,
            ChunkPos position,
            CompoundTag tag,
            CallbackInfoReturnable<ProtoChunk> callback
    ) {
        // Whatever this removes from the tag is never loaded, because read goes on to parse the
        // same tag object once the hook returns.
        RetiredEssenceMachines.clearFromChunk(tag);
    }
}
