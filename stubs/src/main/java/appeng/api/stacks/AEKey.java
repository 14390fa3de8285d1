// Stand-in for AE2's AEKey: only the members this mod calls.
package appeng.api.stacks;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/** A kind of resource the ME network stores, without an amount. */
public abstract class AEKey {
    private Component displayName;

    public abstract AEKeyType getType();

    public abstract AEKey dropSecondary();

    public abstract Object getPrimaryKey();

    public abstract ResourceLocation getId();

    public abstract boolean hasComponents();

    protected abstract Component computeDisplayName();

    public abstract void writeToPacket(RegistryFriendlyByteBuf buffer);

    public abstract CompoundTag toTag(HolderLookup.Provider registries);

    public abstract void addDrops(long amount, List<ItemStack> drops, Level level, BlockPos pos);

    public final Component getDisplayName() {
        if (displayName == null) {
            displayName = computeDisplayName();
        }
        return displayName;
    }

    /** The amount one "unit" of this key stands for (one item, one bucket...). */
    public int getAmountPerUnit() {
        return getType().getAmountPerUnit();
    }

    @Nullable
    public <T> T get(DataComponentType<T> type) {
        return null;
    }

    @Override
    public String toString() {
        return getType().getId() + ":" + getId();
    }
}
