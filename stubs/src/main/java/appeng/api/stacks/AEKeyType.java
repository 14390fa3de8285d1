// Stand-in for AE2's AEKeyType: only the members this mod calls.
package appeng.api.stacks;

import com.mojang.serialization.JsonOps;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/** One type of key (items, fluids, a mod's resources), with its amounts and serialization. */
public abstract class AEKeyType {
    private final ResourceLocation id;
    private final Component description;

    /**
     * keyClass is ignored in this stub; AE2 keeps it to check and cast keys of this type.
     */
    public AEKeyType(ResourceLocation id, Class<? extends AEKey> keyClass, Component description) {
        this.id = id;
        this.description = description;
    }

    public abstract MapCodec<? extends AEKey> codec();

    public abstract AEKey readFromPacket(RegistryFriendlyByteBuf buffer);

    /** Reads a key written by {@link AEKey#toTag}, through the type's codec. */
    public AEKey loadKeyFromTag(HolderLookup.Provider registries, CompoundTag tag) {
        return codec().codec().parse(JsonOps.INSTANCE, NbtOps.INSTANCE.convertTo(JsonOps.INSTANCE, tag)).getOrThrow();
    }

    public final ResourceLocation getId() {
        return id;
    }

    public Component getDescription() {
        return description;
    }

    public int getAmountPerUnit() {
        return 1;
    }

    public int getAmountPerByte() {
        return 8;
    }

    public int getAmountPerOperation() {
        return 1;
    }
}
