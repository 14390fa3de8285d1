// Stand-in for Applied Flux's FluxKey: only the members this mod reaches (by reflection), and what
// an AE key must have.
package com.glodblock.github.appflux.common.me.key;

import appeng.api.stacks.AEKey;
import appeng.api.stacks.AEKeyType;

import com.glodblock.github.appflux.common.me.key.type.EnergyType;
import com.mojang.serialization.MapCodec;

import java.util.List;
import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** The ME key energy of one type is stored under; keys of the same type are equal. */
public final class FluxKey extends AEKey {
    private static final MapCodec<FluxKey> CODEC = ResourceLocation.CODEC.fieldOf("energy").xmap(FluxKey::of, FluxKey::getId);
    public static final AEKeyType TYPE = new AEKeyType(ResourceLocation.fromNamespaceAndPath("appflux", "flux"), FluxKey.class,
            Component.literal("Energy")) {
        @Override
        public MapCodec<FluxKey> codec() {
            return CODEC;
        }

        @Override
        public AEKey readFromPacket(RegistryFriendlyByteBuf buffer) {
            return of(buffer.readResourceLocation());
        }
    };

    private final EnergyType type;

    private FluxKey(EnergyType type) {
        this.type = type;
    }

    public static FluxKey of(EnergyType type) {
        return new FluxKey(type);
    }

    private static FluxKey of(ResourceLocation id) {
        return of(EnergyType.valueOf(id.getPath().toUpperCase(Locale.ROOT)));
    }

    @Override
    public AEKeyType getType() {
        return TYPE;
    }

    @Override
    public AEKey dropSecondary() {
        return this;
    }

    @Override
    public Object getPrimaryKey() {
        return type;
    }

    @Override
    public ResourceLocation getId() {
        return ResourceLocation.fromNamespaceAndPath("appflux", type.name().toLowerCase(Locale.ROOT));
    }

    @Override
    public boolean hasComponents() {
        return false;
    }

    @Override
    protected Component computeDisplayName() {
        return Component.literal(type.name());
    }

    @Override
    public void writeToPacket(RegistryFriendlyByteBuf buffer) {
        buffer.writeResourceLocation(getId());
    }

    @Override
    public CompoundTag toTag(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        tag.putString("energy", getId().toString());
        return tag;
    }

    /** Energy drops nothing. */
    @Override
    public void addDrops(long amount, List<ItemStack> drops, Level level, BlockPos pos) {
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof FluxKey key && key.type == type;
    }

    @Override
    public int hashCode() {
        return type.hashCode();
    }
}
