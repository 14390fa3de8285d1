// Stand-in for AE2's AEItemKey: only the members this mod calls.
package appeng.api.stacks;

import com.mojang.serialization.MapCodec;

import java.util.List;
import java.util.Objects;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/** An item with its components, without a count. */
public final class AEItemKey extends AEKey {
    static final AEKeyType TYPE = new AEKeyType(ResourceLocation.parse("ae2:i"), AEItemKey.class,
            Component.literal("Items")) {
        // Unlike AE2, whose item keys have a working codec and packet form, this stub moves item
        // keys only as tags: codec, readFromPacket and writeToPacket throw, and loadKeyFromTag
        // parses the tag as an item stack and throws on an unknown item.
        @Override
        public MapCodec<? extends AEKey> codec() {
            throw new UnsupportedOperationException("Item keys are read by loadKeyFromTag");
        }

        @Override
        public AEKey readFromPacket(RegistryFriendlyByteBuf buffer) {
            throw new UnsupportedOperationException("No item key packets in the stand-in");
        }

        @Override
        public AEKey loadKeyFromTag(HolderLookup.Provider registries, CompoundTag tag) {
            AEItemKey key = of(ItemStack.parseOptional(registries, tag));
            if (key == null) {
                throw new IllegalArgumentException("Unknown item " + tag.getString("id"));
            }
            return key;
        }
    };

    private final ItemStack stack;
    private final int hash;

    private AEItemKey(ItemStack stack) {
        this.stack = stack;
        this.hash = Objects.hash(stack.getItem(), stack.getComponentsPatch());
    }

    @Nullable
    public static AEItemKey of(@Nullable ItemStack stack) {
        return stack == null || stack.isEmpty() ? null : new AEItemKey(stack.copyWithCount(1));
    }

    @Nullable
    public static AEItemKey of(ItemLike item) {
        return of(new ItemStack(item));
    }

    public Item getItem() {
        return stack.getItem();
    }

    public boolean is(ItemLike item) {
        return stack.is(item.asItem());
    }

    public ItemStack toStack() {
        return toStack(1);
    }

    public ItemStack toStack(int count) {
        return stack.copyWithCount(count);
    }

    @Override
    public <T> T get(DataComponentType<T> type) {
        return stack.get(type);
    }

    @Override
    public AEKeyType getType() {
        return TYPE;
    }

    @Override
    public AEKey dropSecondary() {
        return of(stack.getItem());
    }

    @Override
    public Object getPrimaryKey() {
        return stack.getItem();
    }

    @Override
    public ResourceLocation getId() {
        return BuiltInRegistries.ITEM.getKey(stack.getItem());
    }

    @Override
    public boolean hasComponents() {
        return !stack.getComponentsPatch().isEmpty();
    }

    @Override
    protected Component computeDisplayName() {
        return stack.getHoverName();
    }

    @Override
    public void writeToPacket(RegistryFriendlyByteBuf buffer) {
        throw new UnsupportedOperationException("No item key packets in the stand-in");
    }

    /** The item's NBT form (id, count 1 and its saved components). */
    @Override
    public CompoundTag toTag(HolderLookup.Provider registries) {
        return (CompoundTag) stack.save(registries);
    }

    @Override
    public void addDrops(long amount, List<ItemStack> drops, Level level, BlockPos pos) {
        while (amount > 0) {
            int count = (int) Math.min(amount, stack.getMaxStackSize());
            drops.add(toStack(count));
            amount -= count;
        }
    }

    @Override
    public boolean equals(Object other) {
        return this == other || other instanceof AEItemKey key && hash == key.hash
                && ItemStack.isSameItemSameComponents(stack, key.stack);
    }

    @Override
    public int hashCode() {
        return hash;
    }
}
