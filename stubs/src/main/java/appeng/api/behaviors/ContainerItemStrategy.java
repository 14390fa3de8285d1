// Stand-in for AE2's ContainerItemStrategy: only the members this mod calls.
package appeng.api.behaviors;

import appeng.api.config.Actionable;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.GenericStack;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/** How items of one key type (buckets, bottles...) are filled and emptied in ME menus. */
public interface ContainerItemStrategy<T extends AEKey, C> {
    @Nullable
    GenericStack getContainedStack(ItemStack stack);

    @Nullable
    C findCarriedContext(Player player, AbstractContainerMenu menu);

    long extract(C context, T what, long amount, Actionable mode);

    long insert(C context, T what, long amount, Actionable mode);

    void playFillSound(Player player, T what);

    void playEmptySound(Player player, T what);

    @Nullable
    GenericStack getExtractableContent(C context);
}
