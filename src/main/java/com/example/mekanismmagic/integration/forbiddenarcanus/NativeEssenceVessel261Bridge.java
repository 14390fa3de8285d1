/*
 * Decides whether an item stack can take essence on a channel and previews the stack that filling
 * it would produce. The channel is an index into EssenceType.values(). accepts and previewFill
 * both go through inspect, which works on a one-item copy and treats an empty utrem jar or plain
 * test tube as its filled counterpart, so a preview of an empty vessel yields the filled item.
 * isFullVesselForChannel separately reports when a filled-form vessel sits exactly at its limit.
 */
package com.example.mekanismmagic.integration.forbiddenarcanus;

import com.example.mekanismmagic.integration.common.resource.EssenceResources;
import com.stal111.forbidden_arcanus.common.block.entity.forge.essence.EssenceType;
import com.stal111.forbidden_arcanus.common.essence.EssenceStorage;
import com.stal111.forbidden_arcanus.common.essence.EssenceValue;
import com.stal111.forbidden_arcanus.common.item.BloodTestTubeItem;
import com.stal111.forbidden_arcanus.core.init.ModDataComponents;
import com.stal111.forbidden_arcanus.core.init.ModItems;

import java.util.Optional;

import net.minecraft.world.item.ItemStack;

public final class NativeEssenceVessel261Bridge {
    /**
     * True only when inspect finds a matching vessel with room left, so a vessel already at its
     * limit is not accepted.
     */
    public static boolean accepts(ItemStack stack, int channel) {
        return inspect(stack, channel).isPresent();
    }

    public static boolean isFullVesselForChannel(ItemStack stack, int channel) {
        // Rejects the same inputs as inspect: null or empty stacks, channels outside the
        // EssenceType range, and stacks that carry an ESSENCE_VALUE component.
        if (stack == null || stack.isEmpty()
                || channel < 0 || channel >= EssenceType.values().length
                || stack.get(ModDataComponents.ESSENCE_VALUE) != null) {
            return false;
        }
        // The essence utrem jar counts on any channel, the aureal tank only on the aureal channel
        // and the blood test tube only on the blood channel; empty utrem jars and plain test tubes
        // are never reported full.
        boolean nativeVessel = stack.is(ModItems.ESSENCE_UTREM_JAR.get())
                || channel == EssenceResources.AUREAL && stack.is(ModItems.AUREAL_TANK.get())
                || channel == EssenceResources.BLOOD && stack.is(ModItems.BLOOD_TEST_TUBE.get());
        if (!nativeVessel) {
            return false;
        }
        EssenceStorage storage = stack.get(ModDataComponents.ESSENCE_STORAGE);
        // Full means the stored type matches the channel and the amount equals a positive limit,
        // so 10,000 of 10,000 is full while 9,999 is not.
        return storage != null
                && storage.value().type() == EssenceType.values()[channel]
                && storage.limit() > 0
                && storage.value().amount() == storage.limit();
    }

    /**
     * Returns empty when nothing is available, the vessel is rejected, or it has no room left.
     */
    public static Optional<FillPlan> previewFill(ItemStack stack, int channel, int available) {
        if (available <= 0) return Optional.empty();
        Optional<Vessel> inspected = inspect(stack, channel);
        if (inspected.isEmpty()) return Optional.empty();
        Vessel vessel = inspected.get();
        int room = vessel.storage().limit() - vessel.storage().value().amount();
        // The debit is the smaller of the offered amount and the free room; with limit 10,000,
        // amount 9,500 and 800 available, room is 500, so 500 is debited and the output holds
        // 10,000.
        int debit = Math.min(available, room);
        if (debit <= 0) return Optional.empty();
        EssenceStorage prior = vessel.storage();
        ItemStack output = vessel.item().copy();
        // The new storage keeps the prior type, limit and tooltip flag and changes only the
        // amount.
        output.set(ModDataComponents.ESSENCE_STORAGE, new EssenceStorage(
                EssenceValue.of(prior.value().type(), prior.value().amount() + debit),
                prior.limit(), prior.showInTooltip()));
        return Optional.of(new FillPlan(output, debit));
    }

    private static Optional<Vessel> inspect(ItemStack stack, int channel) {
        if (stack == null || stack.isEmpty() || channel < 0 || channel >= EssenceType.values().length) {
            return Optional.empty();
        }
        EssenceType type = EssenceType.values()[channel];
        // Only one item of the stack is inspected, so the resulting plan always describes a single
        // vessel whatever the stack count.
        ItemStack single = stack.copyWithCount(1);
        if (single.get(ModDataComponents.ESSENCE_VALUE) != null) return Optional.empty();

        // Empty vessels are inspected as their essence-holding counterparts.
        EssenceStorage storage;
        // An empty utrem jar that already carries storage is rejected; otherwise it becomes an
        // essence jar with empty 10,000-point storage of the channel's type.
        if (single.is(ModItems.UTREM_JAR.get())) {
            if (single.get(ModDataComponents.ESSENCE_STORAGE) != null) return Optional.empty();
            single = single.transmuteCopy(ModItems.ESSENCE_UTREM_JAR.get(), 1);
            storage = EssenceStorage.createEmpty(type, 10_000);
        } else if (single.is(ModItems.ESSENCE_UTREM_JAR.get())) {
            storage = single.get(ModDataComponents.ESSENCE_STORAGE);
            // An essence jar without a storage component is treated as empty with the same 10,000
            // capacity.
            if (storage == null) storage = EssenceStorage.createEmpty(type, 10_000);
        } else if (channel == EssenceResources.AUREAL && single.is(ModItems.AUREAL_TANK.get())) {
            storage = single.get(ModDataComponents.ESSENCE_STORAGE);
            if (storage == null) return Optional.empty();
        } else if (channel == EssenceResources.BLOOD && single.is(ModItems.TEST_TUBE.get())) {
            if (single.get(ModDataComponents.ESSENCE_STORAGE) != null) return Optional.empty();
            single = single.transmuteCopy(ModItems.BLOOD_TEST_TUBE.get(), 1);
            // A plain test tube takes BloodTestTubeItem.DEFAULT_DATA, and the check below still
            // requires that data's type to match the channel.
            storage = BloodTestTubeItem.DEFAULT_DATA;
        } else if (channel == EssenceResources.BLOOD && single.is(ModItems.BLOOD_TEST_TUBE.get())) {
            storage = single.get(ModDataComponents.ESSENCE_STORAGE);
            if (storage == null) return Optional.empty();
        } else {
            return Optional.empty();
        }

        // Accepts only storage of the channel's type with a non-negative amount strictly below a
        // positive limit, so there is always at least one point of room.
        return storage.value().type() == type
                && storage.value().amount() >= 0
                && storage.limit() > storage.value().amount()
                && storage.limit() > 0
                ? Optional.of(new Vessel(single, storage))
                : Optional.empty();
    }

    private record Vessel(ItemStack item, EssenceStorage storage) {}

    /**
     * The result is copied when the plan is built and again on each read, so no caller can change
     * the stack another caller sees.
     */
    public record FillPlan(ItemStack result, int debitedPoints) {
        public FillPlan {
            result = result.copy();
        }

        @Override
        public ItemStack result() {
            return result.copy();
        }
    }

    private NativeEssenceVessel261Bridge() {}
}
