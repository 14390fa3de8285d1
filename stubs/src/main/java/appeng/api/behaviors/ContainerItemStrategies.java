// Stand-in for AE2's ContainerItemStrategies: only the members this mod calls.
package appeng.api.behaviors;

import appeng.api.config.Actionable;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.AEKeyType;
import appeng.api.stacks.GenericStack;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/** The container item strategy of each key type. */
public final class ContainerItemStrategies {
    private static final Map<AEKeyType, Strategy<?, ?>> STRATEGIES = new LinkedHashMap<>();

    private ContainerItemStrategies() {
    }

    public static synchronized <T extends AEKey> void register(AEKeyType type, Class<T> keyClass,
            ContainerItemStrategy<T, ?> strategy) {
        if (STRATEGIES.putIfAbsent(type, new Strategy<>(keyClass, strategy)) != null) {
            throw new IllegalStateException("Container item strategy already registered for " + type.getId());
        }
    }

    @Nullable
    public static synchronized GenericStack getContainedStack(ItemStack stack) {
        for (Strategy<?, ?> strategy : STRATEGIES.values()) {
            GenericStack contained = strategy.strategy().getContainedStack(stack);
            if (contained != null) {
                return contained;
            }
        }
        return null;
    }

    /** The carried container that can take keys of this key's type, or null. */
    @Nullable
    public static synchronized CarriedItem findCarriedContextForKey(AEKey key, Player player, AbstractContainerMenu menu) {
        Strategy<?, ?> strategy = STRATEGIES.get(key.getType());
        return strategy == null ? null : strategy.carried(player, menu);
    }

    /** The carried container of any registered type, or null. */
    @Nullable
    public static synchronized CarriedItem findCarriedContext(Player player, AbstractContainerMenu menu) {
        for (Strategy<?, ?> strategy : List.copyOf(STRATEGIES.values())) {
            CarriedItem carried = strategy.carried(player, menu);
            if (carried != null) {
                return carried;
            }
        }
        return null;
    }

    /** The carried item bound to its strategy. Keys of another class move nothing. */
    public interface CarriedItem {
        long insert(AEKey what, long amount, Actionable mode);

        long extract(AEKey what, long amount, Actionable mode);

        @Nullable
        GenericStack getExtractableContent();

        void playFillSound(Player player, AEKey what);

        void playEmptySound(Player player, AEKey what);
    }

    private record Strategy<T extends AEKey, C>(Class<T> keyClass, ContainerItemStrategy<T, C> strategy) {
        @Nullable
        CarriedItem carried(Player player, AbstractContainerMenu menu) {
            C context = strategy.findCarriedContext(player, menu);
            return context == null ? null : new CarriedItem() {
                @Override
                public long insert(AEKey what, long amount, Actionable mode) {
                    return keyClass.isInstance(what) ? strategy.insert(context, keyClass.cast(what), amount, mode) : 0;
                }

                @Override
                public long extract(AEKey what, long amount, Actionable mode) {
                    return keyClass.isInstance(what) ? strategy.extract(context, keyClass.cast(what), amount, mode) : 0;
                }

                @Override
                public GenericStack getExtractableContent() {
                    return strategy.getExtractableContent(context);
                }

                @Override
                public void playFillSound(Player player, AEKey what) {
                    strategy.playFillSound(player, keyClass.cast(what));
                }

                @Override
                public void playEmptySound(Player player, AEKey what) {
                    strategy.playEmptySound(player, keyClass.cast(what));
                }
            };
        }
    }
}
