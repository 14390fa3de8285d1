/*
 * AE2 key for a single magic resource, identified only by its ResourceLocation. Equality, hashing,
 * the primary key and the id all come from that one location, and the key has no components or
 * secondary data, so dropSecondary returns the key itself. Serialization follows the same idea:
 * the codec field, the NBT tag and the packet each carry only the resource id, and
 * MagicResourceKeys.TYPE reads packets back.
 */
package com.example.mekanismmagic.integration.ae2.storage;

import appeng.api.stacks.AEKey;
import appeng.api.stacks.AEKeyType;

import com.google.common.collect.Interner;
import com.google.common.collect.Interners;
import com.mojang.serialization.MapCodec;

import java.util.List;
import java.util.Objects;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public final class MagicResourceKey extends AEKey {
    /**
     * A weak interner lets keys for the same resource share one ResourceLocation instance without
     * keeping unused ids alive.
     */
    private static final Interner<ResourceLocation> RESOURCE_IDS = Interners.newWeakInterner();
    public static final MapCodec<MagicResourceKey> CODEC = ResourceLocation.CODEC.fieldOf("resource")
            .xmap(MagicResourceKey::new, MagicResourceKey::resource);

    private final ResourceLocation resource;

    public MagicResourceKey(ResourceLocation resource) {
        this.resource = RESOURCE_IDS.intern(Objects.requireNonNull(resource));
    }

    public ResourceLocation resource() {
        return resource;
    }

    @Override
    public AEKeyType getType() {
        return MagicResourceKeys.TYPE;
    }

    @Override
    public AEKey dropSecondary() {
        return this;
    }

    @Override
    public Object getPrimaryKey() {
        return resource;
    }

    @Override
    public ResourceLocation getId() {
        return resource;
    }

    @Override
    public boolean hasComponents() {
        return false;
    }

    @Override
    public Component computeDisplayName() {
        return MagicResourceKeys.displayName(resource);
    }

    @Override
    public void writeToPacket(RegistryFriendlyByteBuf buffer) {
        buffer.writeResourceLocation(resource);
    }

    @Override
    public CompoundTag toTag(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        // Uses the same "resource" field name as CODEC.
        tag.putString("resource", resource.toString());
        return tag;
    }

    /**
     * Adds nothing to drops, so these resources never produce item drops.
     */
    @Override
    public void addDrops(long amount, List<ItemStack> drops, Level level, BlockPos pos) {
    }

    @Override
    public boolean equals(Object other) {
        return this == other || other instanceof MagicResourceKey key
                && resource.equals(key.resource);
    }

    @Override
    public int hashCode() {
        return resource.hashCode();
    }
}
