package com.example.mekanismmagic.integration.common.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;

/** An entity held by a container item: its type id and its saved data. */
public record CapturedEntity(ResourceLocation entityId, CompoundTag entityData) {
}
