/*
 * Lets AE2 fill and empty Nature's Aura bottles held on a menu's cursor, moving aura stored as
 * MagicResourceKey entries. A bottle is treated as exactly AURA_PER_BOTTLE of one aura type.
 * insert turns one empty bottle into an aura bottle of the requested type, and extract turns one
 * matching aura bottle back into an empty bottle. findCarriedContext builds a Carried only when
 * the cursor holds one of the two bottle items, and Carried.replaceOne swaps one item of that live
 * cursor stack.
 */
package com.example.mekanismmagic.integration.ae2;

import appeng.api.behaviors.ContainerItemStrategies;
import appeng.api.behaviors.ContainerItemStrategy;
import appeng.api.config.Actionable;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.GenericStack;

import com.example.mekanismmagic.integration.ae2.storage.MagicResourceKey;
import com.example.mekanismmagic.integration.ae2.storage.MagicResourceKeys;

import de.ellpeck.naturesaura.api.NaturesAuraAPI;
import de.ellpeck.naturesaura.api.aura.type.IAuraType;
import de.ellpeck.naturesaura.items.ItemAuraBottle;
import de.ellpeck.naturesaura.items.ModItems;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;

/** AE2 container-item transfer between aura storage and Nature's Aura bottles carried in a menu. */
public final class Ae2AuraBottleContainerStrategy
        implements ContainerItemStrategy<MagicResourceKey, Ae2AuraBottleContainerStrategy.Carried> {

    /**
     * Fixed transfer size: a bottle is never partly filled, so requests below this move nothing
     * and larger requests still move only this much.
     */
    public static final long AURA_PER_BOTTLE = 20_000L;

    public static void register(IEventBus modBus) {
        // Registration is deferred into the common-setup work queue rather than run when the
        // listener is added.
        modBus.addListener((FMLCommonSetupEvent event) -> event.enqueueWork(() -> ContainerItemStrategies.register(
                MagicResourceKeys.TYPE,
                MagicResourceKey.class,
                new Ae2AuraBottleContainerStrategy())));
    }

    public static boolean isAura(MagicResourceKey key) {
        // A key counts as aura only when its resource is a registered Nature's Aura type; a null
        // key is rejected.
        return key != null && NaturesAuraAPI.AURA_TYPES.containsKey(key.resource());
    }

    public static boolean isNativeBottle(ItemStack stack) {
        return stack != null
                && !stack.isEmpty()
                && (stack.is(ModItems.BOTTLE_TWO_THE_REBOTTLING)
                        || stack.is(ModItems.AURA_BOTTLE));
    }

    @Override
    public GenericStack getContainedStack(ItemStack stack) {
        // Empty bottles report nothing here, so only filled bottles expose extractable content.
        if (stack == null || !stack.is(ModItems.AURA_BOTTLE)) {
            return null;
        }

        IAuraType type = ItemAuraBottle.getType(stack);
        if (type == null) {
            return null;
        }

        // The key is rebuilt from the type name and re-checked, so a type whose key is not a
        // registered MagicResourceKey yields null instead of a stack.
        AEKey key = MagicResourceKeys.key(type.getName());
        return key instanceof MagicResourceKey aura && isAura(aura)
                ? new GenericStack(aura, AURA_PER_BOTTLE)
                : null;
    }

    @Override
    public Carried findCarriedContext(Player player, AbstractContainerMenu menu) {
        return player != null && menu != null && isNativeBottle(menu.getCarried())
                ? new Carried(player, menu)
                : null;
    }

    @Override
    public long insert(Carried context, MagicResourceKey key, long amount, Actionable action) {
        // Filling needs an empty bottle on the cursor and at least one bottle's worth offered; for
        // example, an amount of 19_999 returns 0, while 50_000 returns 20_000.
        if (context == null || !isAura(key) || amount < AURA_PER_BOTTLE
                || !context.stack().is(ModItems.BOTTLE_TWO_THE_REBOTTLING)) {
            return 0;
        }

        IAuraType type = NaturesAuraAPI.AURA_TYPES.get(key.resource());
        if (type == null) {
            return 0;
        }

        // Only MODULATE changes items; a SIMULATE call reports the same 20_000 so the caller can
        // check the transfer first.
        if (action == Actionable.MODULATE) {
            context.replaceOne(ItemAuraBottle.setType(new ItemStack(ModItems.AURA_BOTTLE), type));
        }
        return AURA_PER_BOTTLE;
    }

    @Override
    public long extract(Carried context, MagicResourceKey key, long amount, Actionable action) {
        if (context == null || !isAura(key) || amount < AURA_PER_BOTTLE
                || !context.stack().is(ModItems.AURA_BOTTLE)) {
            return 0;
        }

        IAuraType contained = ItemAuraBottle.getType(context.stack());
        // The bottle's type must match the requested key exactly, so draining a bottle of another
        // type returns 0.
        if (contained == null || !contained.getName().equals(key.resource())) {
            return 0;
        }

        if (action == Actionable.MODULATE) {
            context.replaceOne(new ItemStack(ModItems.BOTTLE_TWO_THE_REBOTTLING));
        }
        return AURA_PER_BOTTLE;
    }

    @Override
    public GenericStack getExtractableContent(Carried context) {
        return context == null ? null : getContainedStack(context.stack());
    }

    @Override
    public void playFillSound(Player player, MagicResourceKey key) {
        player.playSound(SoundEvents.BOTTLE_FILL, 1.0F, 1.0F);
    }

    @Override
    public void playEmptySound(Player player, MagicResourceKey key) {
        player.playSound(SoundEvents.BOTTLE_EMPTY, 1.0F, 1.0F);
    }

    public record Carried(Player player, AbstractContainerMenu menu) {
        public ItemStack stack() {
            return menu.getCarried();
        }

        /**
         * Consumes one carried item and hands out the replacement. A single bottle is replaced on
         * the cursor. Otherwise the result goes to the player's inventory; for example, filling
         * from 3 empty bottles leaves 2 on the cursor and sends the filled bottle to the
         * inventory.
         */
        void replaceOne(ItemStack replacement) {
            ItemStack carried = menu.getCarried();
            carried.shrink(1);
            if (carried.isEmpty()) {
                menu.setCarried(replacement);
            } else {
                player.getInventory().placeItemBackInInventory(replacement);
            }
        }
    }
}
