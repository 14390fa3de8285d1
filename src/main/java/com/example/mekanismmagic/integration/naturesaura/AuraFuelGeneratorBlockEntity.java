/*
 * Turns item fuel into aura. consumeFuel burns one catalog fuel item, plus any secondary item it
 * needs from the other input, into a quota held in remainingFuelAura. generateAura then releases
 * that quota into the machine's aura buffer, a capped amount per call. The quota is bound to the
 * aura type that was active when it burned, so release pauses while the local type differs.
 * Flowers lose yield through a per-flower fatigue map that rises when a flower burns and decays
 * when other flowers burn. Fuel state and fatigue are saved to NBT, and the remaining, total and
 * mismatch values are synced to the open menu.
 */
package com.example.mekanismmagic.integration.naturesaura;

import com.example.mekanismmagic.integration.naturesaura.NatureAuraFuelCatalog.Fuel;
import com.example.mekanismmagic.integration.naturesaura.NatureAuraFuelCatalog.Kind;

import de.ellpeck.naturesaura.api.NaturesAuraAPI;
import de.ellpeck.naturesaura.api.aura.type.IAuraType;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import mekanism.api.IContentsListener;
import mekanism.api.inventory.IInventorySlot;
import mekanism.common.capabilities.holder.slot.InventorySlotHelper;
import mekanism.common.inventory.container.MekanismContainer;
import mekanism.common.inventory.container.sync.SyncableBoolean;
import mekanism.common.inventory.container.sync.SyncableLong;
import mekanism.common.inventory.slot.InputInventorySlot;
import mekanism.common.inventory.slot.OutputInventorySlot;
import mekanism.common.lib.transmitter.TransmissionType;
import mekanism.common.util.MekanismUtils;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

public final class AuraFuelGeneratorBlockEntity extends NatureAuraGeneratorBlockEntity {
    public static final int BASE_AURA_PER_TICK = 1_000;

    /**
     * NBT keys under which the fuel pool, its aura type and the flower fatigue are saved and
     * loaded.
     */
    private static final String REMAINING = "nature_aura_fuel_remaining";
    private static final String TOTAL = "nature_aura_fuel_total";
    private static final String TYPE = "nature_aura_fuel_type";
    private static final String FLOWERS = "nature_aura_fuel_flowers";

    /**
     * The two fuel input slots in order; consumeFuel pairs slot i with slot 1 - i, so the list
     * must hold exactly two entries.
     */
    private List<IInventorySlot> fuelSlots;
    /**
     * Fatigue per flower id, from 1 to 250; each point cuts 100 aura from that flower's quota, and
     * entries that decay to zero are removed.
     */
    private final Map<ResourceLocation, Integer> flowerFatigue = new HashMap<>();
    /**
     * Aura still owed by the last burned fuel, released over several generateAura calls.
     */
    private long remainingFuelAura;
    /**
     * Quota of the last burned fuel, kept alongside remainingFuelAura so progress can be shown
     * against it.
     */
    private long fuelTotalAura;
    /**
     * Name of the aura type active when the current fuel burned; release halts while the local
     * type differs from it.
     */
    private ResourceLocation fuelAuraType;
    /**
     * Client-side copy of hasFuelTypeMismatch, filled by the container tracker.
     */
    private boolean syncedFuelTypeMismatch;
    /**
     * Guard that makes a nested generateAura call return 0 while a conversion is already in
     * progress, so fuel is not burned or stored twice.
     */
    private boolean converting;

    public AuraFuelGeneratorBlockEntity(BlockPos pos, BlockState state) {
        super(NaturesAuraRegistries.AURA_FUEL_GENERATOR_BLOCK.get().builtInRegistryHolder(),
            pos, state);
    }

    @Override
    protected EnumSet<TransmissionType> nativeTransmissions() {
        return EnumSet.of(TransmissionType.ITEM);
    }

    @Override
    protected void createMachineSlots(InventorySlotHelper helper, IContentsListener listener) {
        // Slots 0 and 1 accept only catalog fuels; the output slot sits at logical index 16 and
        // receives remainder items.
        inputSlot = registerLogicalSlot(helper, 0,
            InputInventorySlot.at(NatureAuraFuelCatalog::accepts, listener, 46, 35));
        IInventorySlot second = registerLogicalSlot(helper, 1,
            InputInventorySlot.at(NatureAuraFuelCatalog::accepts, listener, 64, 35));
        outputSlot = registerLogicalSlot(helper, 16, OutputInventorySlot.at(listener, 116, 35));
        fuelSlots = List.of(inputSlot, second);
        // Only the two fuel slots act as automation inputs, and the output slot is the only
        // automation output.
        setupNativeItemIO(fuelSlots, List.of(outputSlot), List.of());
    }

    @Override
    protected int baseEnergyPerTick() {
        // The machine makes no energy; its product is aura.
        return 0;
    }

    @Override
    protected int generateAura(ServerLevel server) {
        if (converting) {
            return 0;
        }
        converting = true;
        try {
            IAuraType localType = getGenerationAuraType();
            if (localType == null) {
                return 0;
            }
            // Fuel burned under another aura type stays owed but is not released until the local
            // type matches again.
            if (remainingFuelAura > 0 && !localType.getName().equals(fuelAuraType)) {
                return 0;
            }
            // A simulated store of 1 checks that the buffer has room before anything is burned, so
            // no item is used up when nothing could be stored.
            if (!storeAuraExact(1, true)) {
                return 0;
            }
            // A new item is burned only once the owed quota is used up; if no slot qualifies, the
            // warning flag is raised.
            if (remainingFuelAura <= 0 && !consumeFuel(localType)) {
                setInputDoesntProduceOutputWarning(true);
                return 0;
            }
            // The rate falls as the tick interval grows: a getTicks result of 20 gives 20000 / 20
            // = 1000 per call, and 10 gives 2000; max(1, …) keeps a zero result from dividing by
            // zero.
            int rate = (int) Math.min(
                64_000L,
                20_000L / Math.max(1, MekanismUtils.getTicks(this, 20))
            );
            // The offer is the smallest of owed aura, rate and free buffer space; for example 3000
            // owed, a rate of 1000 and 400 free gives 400.
            int offered = (int) Math.min(
                Math.min(remainingFuelAura, rate),
                getAuraCapacity() - getStoredAura()
            );
            if (offered <= 0) {
                return 0;
            }
            remainingFuelAura -= offered;
            // The exact store either takes the whole offer or nothing, so stored is either offered
            // or 0.
            int stored = storeAuraExact(offered, false) ? offered : 0;
            // Aura the buffer refused goes back into the fuel pool
            remainingFuelAura += offered - stored;
            setChanged();
            return stored;
        } finally {
            converting = false;
        }
    }

    /**
     * Scans the fuel slots in order and burns the first item that meets every condition: the
     * catalog knows it, any overworld restriction and secondary-item requirement are met, its
     * quota is positive and its remainder fits the output. Returns false when no slot qualifies.
     */
    private boolean consumeFuel(IAuraType localType) {
        for (int index = 0; index < fuelSlots.size(); index++) {
            IInventorySlot source = fuelSlots.get(index);
            Optional<Fuel> candidate = NatureAuraFuelCatalog.lookup(source.getStack());
            if (candidate.isEmpty()) {
                continue;
            }
            Fuel fuel = candidate.get();
            if (fuel.overworldOnly() && !localType.isSimilar(NaturesAuraAPI.TYPE_OVERWORLD)) {
                continue;
            }
            // The secondary item is looked for in the other fuel slot, so index 0 pairs with 1 and
            // index 1 pairs with 0.
            IInventorySlot second = fuelSlots.get(1 - index);
            if (!fuel.secondary().isEmpty() && (!second.getStack().is(fuel.secondary().getItem())
                || second.getStack().getCount() < fuel.secondary().getCount())) {
                continue;
            }
            // A flower's quota drops by 100 per fatigue point: a flower worth 2000 with fatigue 5
            // gives 1500, and at fatigue 20 or more it gives 0 and is skipped.
            long quota = fuel.kind() == Kind.FLOWER
                ? Math.max(0L, fuel.aura() - 100L * flowerFatigue.getOrDefault(fuel.id(), 0))
                : fuel.aura();
            if (quota <= 0 || !canFitRemainder(fuel.remainder())) {
                continue;
            }
            // The new slot contents are built on copies and written back only after the pool and
            // fatigue have been updated.
            ItemStack nextSource = source.getStack().copy();
            nextSource.shrink(1);
            ItemStack nextSecondary = second.getStack().copy();
            if (!fuel.secondary().isEmpty()) {
                nextSecondary.shrink(1);
            }
            ItemStack nextOutput = outputSlot.getStack().copy();
            if (!fuel.remainder().isEmpty()) {
                if (nextOutput.isEmpty()) {
                    nextOutput = fuel.remainder().copy();
                } else {
                    nextOutput.grow(fuel.remainder().getCount());
                }
            }

            // A burn replaces the pool outright; it only runs once remainingFuelAura has reached 0
            // or below.
            remainingFuelAura = quota;
            fuelTotalAura = quota;
            fuelAuraType = localType.getName();
            if (fuel.kind() == Kind.FLOWER) {
                // Other flowers recover one step, the burned one gains fatigue
                flowerFatigue.replaceAll((flower, fatigue) -> flower.equals(fuel.id())
                    ? fatigue
                    : Math.max(0, fatigue - 1));
                // Dropping entries that have decayed to zero keeps the map limited to fatigued
                // flowers.
                flowerFatigue.values().removeIf(fatigue -> fatigue == 0);
                // The burned flower gains 5 fatigue, capped at 250; for example 0 becomes 5 and
                // 248 becomes 250.
                flowerFatigue.put(fuel.id(), Math.min(250, flowerFatigue.getOrDefault(fuel.id(), 0) + 5));
            }
            source.setStack(nextSource);
            if (!fuel.secondary().isEmpty()) {
                second.setStack(nextSecondary);
            }
            if (!fuel.remainder().isEmpty()) {
                outputSlot.setStack(nextOutput);
            }
            setChanged();
            return true;
        }
        return false;
    }

    /**
     * True when the output slot is empty or holds the same item and components, and the combined
     * count stays within both the slot limit and the stack size; the long cast keeps the sum from
     * overflowing.
     */
    private boolean canFitRemainder(ItemStack remainder) {
        if (remainder.isEmpty()) {
            return true;
        }
        ItemStack current = outputSlot.getStack();
        return (current.isEmpty() || ItemStack.isSameItemSameComponents(current, remainder))
            && (long) current.getCount() + remainder.getCount()
            <= Math.min(outputSlot.getLimit(remainder), remainder.getMaxStackSize());
    }

    public long getRemainingFuelAura() {
        return remainingFuelAura;
    }

    public long getFuelTotalAura() {
        return fuelTotalAura;
    }

    @Override
    protected boolean hasPendingGeneration() {
        return remainingFuelAura > 0;
    }

    public boolean hasFuelTypeMismatch() {
        // On the client the synced flag is returned, because the type check depends on server
        // state.
        if (level != null && level.isClientSide()) {
            return syncedFuelTypeMismatch;
        }
        // With no owed fuel there is nothing left to mismatch.
        if (remainingFuelAura <= 0 || level == null) {
            return false;
        }
        IAuraType localType = getGenerationAuraType();
        // A missing local aura type counts as a mismatch.
        return localType == null || !localType.getName().equals(fuelAuraType);
    }

    public int getFlowerFatigue(ResourceLocation flower) {
        return flowerFatigue.getOrDefault(flower, 0);
    }

    @Override
    public void addContainerTrackers(MekanismContainer container) {
        super.addContainerTrackers(container);
        // Synced values are clamped to 0 or above when they are received.
        container.track(SyncableLong.create(this::getRemainingFuelAura,
            value -> remainingFuelAura = Math.max(0L, value)));
        container.track(SyncableLong.create(this::getFuelTotalAura,
            value -> fuelTotalAura = Math.max(0L, value)));
        container.track(SyncableBoolean.create(this::hasFuelTypeMismatch,
            value -> syncedFuelTypeMismatch = value));
    }

    @Override
    protected void saveNatureAuraMachineData(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveNatureAuraMachineData(tag, registries);
        tag.putLong(REMAINING, remainingFuelAura);
        tag.putLong(TOTAL, fuelTotalAura);
        // The type key is written only once a fuel has burned.
        if (fuelAuraType != null) {
            tag.putString(TYPE, fuelAuraType.toString());
        }
        CompoundTag flowers = new CompoundTag();
        flowerFatigue.forEach((flower, fatigue) -> flowers.putInt(flower.toString(), fatigue));
        tag.put(FLOWERS, flowers);
    }

    @Override
    protected void loadNatureAuraMachineData(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadNatureAuraMachineData(tag, registries);
        fuelTotalAura = Math.max(0L, tag.getLong(TOTAL));
        // Owed aura is clamped into the range 0 to total, so a saved remainder larger than the
        // total is cut down to the total.
        remainingFuelAura = Math.max(0L, Math.min(fuelTotalAura, tag.getLong(REMAINING)));
        fuelAuraType = ResourceLocation.tryParse(tag.getString(TYPE));
        // Owed aura without a readable type could never match the local type, so it is discarded.
        if (fuelAuraType == null) {
            remainingFuelAura = 0L;
        }
        flowerFatigue.clear();
        CompoundTag flowers = tag.getCompound(FLOWERS);
        for (String key : flowers.getAllKeys()) {
            ResourceLocation flower = ResourceLocation.tryParse(key);
            // Fatigue is clamped to 0 to 250 and kept only when it is positive and its key still
            // maps to a flower fuel in the catalog.
            int fatigue = Math.max(0, Math.min(250, flowers.getInt(key)));
            if (flower != null && fatigue > 0) {
                Optional<Fuel> fuel = NatureAuraFuelCatalog.lookup(
                    new ItemStack(BuiltInRegistries.ITEM.get(flower))
                );
                if (fuel.isPresent() && fuel.get().kind() == Kind.FLOWER) {
                    flowerFatigue.put(flower, fatigue);
                }
            }
        }
    }
}
