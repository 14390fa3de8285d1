// Stand-in for AE2's GenericStack: only the members this mod calls.
package appeng.api.stacks;

import java.util.Objects;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/** A key with an amount. */
public record GenericStack(AEKey what, long amount) {
    private static final String TYPE_TAG = "#t";
    private static final String AMOUNT_TAG = "#";

    public GenericStack {
        Objects.requireNonNull(what, "what");
    }

    @Nullable
    public static GenericStack fromItemStack(ItemStack stack) {
        AEItemKey key = AEItemKey.of(stack);
        return key == null ? null : new GenericStack(key, stack.getCount());
    }

    public static CompoundTag writeTag(HolderLookup.Provider registries, GenericStack stack) {
        CompoundTag tag = stack.what().toTag(registries);
        tag.putString(TYPE_TAG, stack.what().getType().getId().toString());
        tag.putLong(AMOUNT_TAG, stack.amount());
        return tag;
    }

    /** Throws when the key type is not registered or the key cannot be read. */
    @Nullable
    public static GenericStack readTag(HolderLookup.Provider registries, CompoundTag tag) {
        if (tag.isEmpty()) {
            return null;
        }
        AEKeyType type = AEKeyTypes.get(ResourceLocation.parse(tag.getString(TYPE_TAG)));
        if (type == null) {
            throw new IllegalArgumentException("Unknown key type " + tag.getString(TYPE_TAG));
        }
        CompoundTag keyTag = tag.copy();
        keyTag.remove(TYPE_TAG);
        keyTag.remove(AMOUNT_TAG);
        return new GenericStack(type.loadKeyFromTag(registries, keyTag), tag.getLong(AMOUNT_TAG));
    }
}
