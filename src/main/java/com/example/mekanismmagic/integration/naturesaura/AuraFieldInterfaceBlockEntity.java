/*
 * A block entity that moves aura between its own store and the surrounding Nature's Aura field,
 * paying energy for each unit moved. onUpdateServer schedules exchanges with a position-based
 * stagger and a doubling idle backoff. The schedule resets on a mode change, on load, on an aura
 * change, or when the stored energy rises back to cover one unit. exchangeWithField reads the area
 * aura, picks the direction and amount from the mode, caps them by store limits and affordable
 * energy, and reserves the energy up front. It then absorbs from the highest spot or releases to
 * the lowest, and refunds the energy the transfer did not use.
 */
package com.example.mekanismmagic.integration.naturesaura;

import com.example.mekanismmagic.integration.common.recipe.MachineRecipeResult;

import de.ellpeck.naturesaura.api.aura.chunk.IAuraChunk;
import de.ellpeck.naturesaura.api.aura.type.IAuraType;

import java.util.List;
import java.util.Optional;

import mekanism.api.Action;
import mekanism.api.AutomationType;
import mekanism.api.IContentsListener;
import mekanism.common.capabilities.holder.slot.InventorySlotHelper;
import mekanism.common.inventory.container.MekanismContainer;
import mekanism.common.inventory.container.sync.SyncableInt;
import mekanism.common.util.MekanismUtils;
import mekanism.common.util.UnitDisplayUtils;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.ItemStackHandler;

public final class AuraFieldInterfaceBlockEntity extends NatureAuraMachineBlockEntity {
    /**
     * next cycles ABSORB to RELEASE to BALANCE and back to ABSORB; for example, BALANCE has
     * ordinal 2, so (2 + 1) % 3 = 0 gives ABSORB.
     */
    public enum FieldMode {
        ABSORB("gui.mekanism_magic.aura_mode_absorb"),
        RELEASE("gui.mekanism_magic.aura_mode_release"),
        BALANCE("gui.mekanism_magic.aura_mode_balance");

        private final String translationKey;

        FieldMode(String translationKey) {
            this.translationKey = translationKey;
        }

        public FieldMode next() {
            return values()[(ordinal() + 1) % values().length];
        }

        public String translationKey() {
            return translationKey;
        }
    }

    private static final String FIELD_MODE = "nature_aura_field_mode";
    private static final String LAST_AREA_AURA = "nature_aura_last_area";

    private FieldMode fieldMode = FieldMode.ABSORB;
    /**
     * Also the neutral level that BALANCE steers the area aura toward, and the fallback value when
     * saved data lacks it.
     */
    private int lastAreaAura = 1_000_000;
    /**
     * Long.MIN_VALUE means no tick is scheduled; the next server update then picks a staggered
     * start.
     */
    private long nextFieldOperation = Long.MIN_VALUE;
    /**
     * Ticks to wait after an exchange. It is reset to FIELD_INTERVAL after a successful move and
     * doubled after an idle one.
     */
    private int idleBackoff = NatureAuraMachineConfig.FIELD_INTERVAL;
    /**
     * Game tick until which the machine reports itself active; it is set 5 ticks past each
     * successful move.
     */
    private long activeUntil;
    /**
     * Previous tick's energy check, used to detect the moment energy becomes sufficient again.
     */
    private boolean hadOperationEnergy;

    public AuraFieldInterfaceBlockEntity(BlockPos pos, BlockState state) {
        super(NaturesAuraRegistries.AURA_FIELD_INTERFACE_BLOCK.get().builtInRegistryHolder(), pos, state,
                NatureAuraMachineConfig.FIELD_CAPACITY, NatureAuraMachineConfig.FIELD_TRANSFER,
                AuraSideMode.INPUT_OUTPUT);
    }

    @Override
    protected void createMachineSlots(InventorySlotHelper helper, IContentsListener listener) {
        // The machine has no item slots; it works purely on energy and aura.
        setupNativeItemIO(List.of(), List.of(), List.of());
    }

    @Override
    protected Optional<MachineRecipeResult> findRecipe(ItemStackHandler inventory) {
        return Optional.empty();
    }

    @Override
    protected int baseEnergyPerTick() {
        // Clamped because the average can exceed the int range.
        return (int) Math.min(Integer.MAX_VALUE, baseEnergyUsage());
    }

    public static long baseEnergyUsage() {
        return NatureMachineEnergyMath.averageFieldJoulesPerTick(NatureAuraMachineConfig.FIELD_TRANSFER, NatureAuraMachineConfig.FIELD_INTERVAL,
                NatureAuraMachineConfig.FIELD_FE_PER_AURA,
                UnitDisplayUtils.EnergyUnit.FORGE_ENERGY.getConversion());
    }

    private long fePerAura() {
        // Never below 1, so each aura unit always costs some energy.
        return Math.max(1L, MekanismUtils.getEnergyPerTick(this, NatureAuraMachineConfig.FIELD_FE_PER_AURA));
    }

    @Override protected int energySlotX() { return 28; }
    @Override protected int energySlotY() { return 35; }

    @Override
    public boolean mekanismMagicSupportsPatternAutomation() {
        return false;
    }

    public FieldMode getFieldMode() { return fieldMode; }
    public int getLastAreaAura() { return lastAreaAura; }

    /**
     * Resetting the schedule makes the new mode act on the next tick instead of after a long
     * backoff.
     */
    public void cycleFieldMode() {
        fieldMode = fieldMode.next();
        idleBackoff = NatureAuraMachineConfig.FIELD_INTERVAL;
        nextFieldOperation = Long.MIN_VALUE;
        setChanged();
    }

    @Override
    protected boolean onUpdateServer() {
        boolean changed = nativeBaseUpdate();
        if (!(level instanceof ServerLevel serverLevel)) {
            return changed;
        }
        long gameTime = serverLevel.getGameTime();
        // Energy needed for one aura unit, which is the smallest exchange that can happen.
        long minimumOperationEnergy = NatureMachineEnergyMath.fieldBatchJoules(1, fePerAura(),
                UnitDisplayUtils.EnergyUnit.FORGE_ENERGY.getConversion());
        boolean hasOperationEnergy = energyContainer != null
                && energyContainer.getEnergy() >= minimumOperationEnergy;
        // When energy has just become sufficient again, the exchange runs this tick instead of
        // waiting out a long idle backoff. An unscheduled machine is handled below instead.
        if (hasOperationEnergy && !hadOperationEnergy && nextFieldOperation != Long.MIN_VALUE) {
            idleBackoff = NatureAuraMachineConfig.FIELD_INTERVAL;
            nextFieldOperation = gameTime;
        }
        hadOperationEnergy = hasOperationEnergy;
        if (nextFieldOperation == Long.MIN_VALUE) {
            // floorMod keeps the offset non-negative even for negative hashes, spreading machines
            // across the interval; with an interval of 20 and a hash of -7 the offset is 13.
            nextFieldOperation = gameTime + Math.floorMod(worldPosition.hashCode(), NatureAuraMachineConfig.FIELD_INTERVAL);
        }
        if (gameTime >= nextFieldOperation) {
            clearNativeRecipeWarnings();
            int moved = canFunction() ? exchangeWithField(serverLevel) : 0;
            if (moved > 0) {
                changed = true;
                idleBackoff = NatureAuraMachineConfig.FIELD_INTERVAL;
                activeUntil = gameTime + 5L;
            } else {
                // Doubling backoff capped at FIELD_MAX_BACKOFF: with an interval of 20 and a
                // maximum of 160, idle runs wait 40, 80, 160, 160 ticks.
                idleBackoff = Math.min(NatureAuraMachineConfig.FIELD_MAX_BACKOFF,
                        Math.max(NatureAuraMachineConfig.FIELD_INTERVAL, idleBackoff * 2));
            }
            nextFieldOperation = gameTime + idleBackoff;
        }
        // The active flag stays true until 5 ticks after the last successful move.
        return finishServerUpdate(changed, gameTime < activeUntil);
    }

    private int exchangeWithField(ServerLevel serverLevel) {
        // Skips work when the machine's own chunk is not loaded.
        if (!serverLevel.hasChunkAt(worldPosition)) {
            return 0;
        }
        IAuraType worldType = IAuraType.forLevel(serverLevel);
        // Both a world aura type and a successful refreshAuraTypeState are required before any
        // transfer.
        if (worldType == null || !refreshAuraTypeState()) {
            return 0;
        }
        lastAreaAura = IAuraChunk.getAuraInArea(serverLevel, worldPosition,
                NatureAuraMachineConfig.FIELD_RADIUS);
        FieldMode direction = effectiveDirection(lastAreaAura);
        int requested = requestedTransfer(lastAreaAura);
        if (requested <= 0 || energyContainer == null) {
            return 0;
        }
        // Caps the request by what the internal store reports it can take (ABSORB) or give
        // (RELEASE) on the true-flag call, before any energy is spent.
        requested = direction == FieldMode.ABSORB
                ? budgetedStore(requested, true)
                : budgetedDrain(requested, true);
        if (requested <= 0) {
            return 0;
        }
        long unitFe = fePerAura();
        double joulesPerFe = UnitDisplayUtils.EnergyUnit.FORGE_ENERGY.getConversion();
        int affordable = NatureMachineEnergyMath.affordableFieldAura(requested,
                energyContainer.getEnergy(), unitFe, joulesPerFe);
        // A partly affordable batch still runs, but the warning is raised.
        if (affordable > 0 && affordable < requested) {
            setReducedEnergyWarning(true);
        }
        requested = Math.min(requested, affordable);
        if (requested <= 0) {
            setNotEnoughEnergyWarning(true);
            return 0;
        }

        // Absorbs from the richest spot and releases into the poorest one within FIELD_RADIUS.
        BlockPos target = direction == FieldMode.ABSORB
                ? IAuraChunk.getHighestSpot(serverLevel, worldPosition,
                NatureAuraMachineConfig.FIELD_RADIUS, worldPosition)
                : IAuraChunk.getLowestSpot(serverLevel, worldPosition,
                NatureAuraMachineConfig.FIELD_RADIUS, worldPosition);
        // Block coordinates shifted by 4 give chunk coordinates. getChunkNow returns null for an
        // unloaded chunk, so the exchange aborts instead of loading one.
        if (target == null || serverLevel.getChunkSource().getChunkNow(target.getX() >> 4,
                target.getZ() >> 4) == null) {
            return 0;
        }
        IAuraChunk chunk = IAuraChunk.getAuraChunk(serverLevel, target);
        // Aura is only exchanged with a chunk whose aura type is similar to the world's type.
        if (chunk == null || chunk.getType() == null || !chunk.getType().isSimilar(worldType)) {
            return 0;
        }

        // Reserve the full energy cost up front and refund whatever the transfer did not use.
        long reserved = NatureMachineEnergyMath.fieldBatchJoules(requested, unitFe,
                joulesPerFe);
        // A cost of Long.MAX_VALUE, or a dry run that cannot extract the full amount, aborts
        // before any energy is taken.
        if (reserved == Long.MAX_VALUE || energyContainer.extract(reserved,
                Action.SIMULATE, AutomationType.INTERNAL) != reserved) {
            return 0;
        }
        long extracted = energyContainer.extract(reserved, Action.EXECUTE,
                AutomationType.INTERNAL);
        // If execution extracts less than the dry run promised, what was taken is refunded and
        // nothing moves.
        if (extracted != reserved) {
            refundFieldEnergy(extracted);
            return 0;
        }
        // BALANCE never reaches this switch, because effectiveDirection always resolves it to
        // ABSORB or RELEASE; the case only completes the switch.
        int moved = switch (direction) {
            case ABSORB -> absorbFromWorld(chunk, target, requested);
            case RELEASE -> releaseToWorld(chunk, target, requested);
            case BALANCE -> 0;
        };
        if (moved < 0 || moved > requested) {
            throw new IllegalStateException("Aura field transfer exceeded its reserved amount");
        }
        // Refunds the part of the reservation the transfer did not need; requesting 10 units and
        // moving 6 returns the reserved cost of 10 minus the cost of 6.
        long actualCost = NatureMachineEnergyMath.fieldBatchJoules(moved, unitFe,
                joulesPerFe);
        refundFieldEnergy(reserved - actualCost);
        return moved;
    }

    /**
     * A refund that the energy store does not fully accept is treated as an error, because the
     * energy would otherwise be lost.
     */
    private void refundFieldEnergy(long amount) {
        if (amount > 0L && refundProcessingEnergy(amount) != amount) {
            throw new IllegalStateException("Unable to refund Aura field energy reservation");
        }
    }

    /**
     * ABSORB and RELEASE always ask for the full FIELD_TRANSFER. BALANCE asks for the distance
     * from 1_000_000, capped at that limit, or 0 inside the dead zone. With a limit of 1000 and a
     * dead zone of 500, an area aura of 1_003_000 asks for 1000 and 1_000_200 asks for 0. The
     * subtraction uses long so that extreme values cannot overflow.
     */
    private int requestedTransfer(int areaAura) {
        int limit = NatureAuraMachineConfig.FIELD_TRANSFER;
        if (fieldMode != FieldMode.BALANCE) {
            return limit;
        }
        long difference = areaAura - 1_000_000L;
        long magnitude = Math.abs(difference);
        if (magnitude <= NatureAuraMachineConfig.FIELD_BALANCE_DEAD_ZONE) {
            return 0;
        }
        return (int) Math.min(limit, magnitude);
    }

    private FieldMode effectiveDirection(int areaAura) {
        if (fieldMode != FieldMode.BALANCE) {
            return fieldMode;
        }
        // Above the neutral level, BALANCE pulls aura in; at or below it, aura is pushed out.
        return areaAura > 1_000_000 ? FieldMode.ABSORB : FieldMode.RELEASE;
    }

    /**
     * Drains with the last flag true to learn how much the spot can give, then drains that much
     * for real. Any aura the store then refuses is put back into the same spot, so the return
     * value counts only aura actually kept.
     */
    private int absorbFromWorld(IAuraChunk chunk, BlockPos target, int request) {
        int accepted = budgetedStore(request, true);
        if (accepted <= 0) {
            return 0;
        }
        int available = chunk.drainAura(target, accepted, false, true);
        int planned = Math.min(accepted, Math.max(0, available));
        if (planned <= 0) {
            return 0;
        }
        int drained = chunk.drainAura(target, planned, false, false);
        int stored = budgetedStore(Math.max(0, drained), false);
        if (stored < drained) {
            chunk.storeAura(target, drained - stored, false, false);
        }
        return stored;
    }

    /**
     * Mirrors absorbFromWorld. The spot's acceptance is checked first, then only that much is
     * drained from the store. Any amount the spot does not take must go back into the store
     * exactly, otherwise the method throws rather than lose aura.
     */
    private int releaseToWorld(IAuraChunk chunk, BlockPos target, int request) {
        int extractable = budgetedDrain(request, true);
        if (extractable <= 0) {
            return 0;
        }
        int accepted = chunk.storeAura(target, extractable, false, true);
        int planned = Math.min(extractable, Math.max(0, accepted));
        if (planned <= 0) {
            return 0;
        }
        int extracted = budgetedDrain(planned, false);
        int stored = chunk.storeAura(target, extracted, false, false);
        if (stored < extracted && !storeAuraExact(extracted - stored, false)) {
            throw new IllegalStateException("Unable to roll back Aura field transfer");
        }
        return stored;
    }

    @Override
    protected void onAuraChanged() {
        // Forces a fresh staggered schedule so the new aura state is acted on soon.
        idleBackoff = NatureAuraMachineConfig.FIELD_INTERVAL;
        nextFieldOperation = Long.MIN_VALUE;
    }

    @Override
    public void addContainerTrackers(MekanismContainer container) {
        super.addContainerTrackers(container);
        container.track(SyncableInt.create(this::getLastAreaAura, value -> lastAreaAura = value));
        container.track(SyncableInt.create(() -> fieldMode.ordinal(),
                value -> fieldMode = FieldMode.values()[Math.max(0,
                        Math.min(FieldMode.values().length - 1, value))]));
    }

    @Override protected void saveNatureAuraMachineData(CompoundTag tag, HolderLookup.Provider registries) {
        tag.putString(FIELD_MODE, fieldMode.name());
        tag.putInt(LAST_AREA_AURA, lastAreaAura);
    }

    @Override protected void loadNatureAuraMachineData(CompoundTag tag, HolderLookup.Provider registries) {
        try {
            // A missing or unrecognised saved name falls back to ABSORB. A missing area aura falls
            // back to 1_000_000, and the schedule restarts from scratch after load.
            fieldMode = FieldMode.valueOf(tag.getString(FIELD_MODE));
        } catch (IllegalArgumentException ignored) {
            fieldMode = FieldMode.ABSORB;
        }
        lastAreaAura = tag.contains(LAST_AREA_AURA)
                ? tag.getInt(LAST_AREA_AURA) : 1_000_000;
        nextFieldOperation = Long.MIN_VALUE;
        idleBackoff = NatureAuraMachineConfig.FIELD_INTERVAL;
    }
}
