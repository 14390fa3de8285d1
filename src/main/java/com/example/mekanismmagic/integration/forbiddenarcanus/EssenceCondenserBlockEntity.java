/*
 * Runs a four-channel essence machine in which each channel reads a sample from its own sample
 * slot, draws energy every tick while that lane progresses, and adds the sample's amount to the
 * channel's integer bank when the lane reaches its duration. A second pass each server tick pours
 * bank contents into vessels, either topping up the single vessel already in the output slot or
 * moving one vessel from the input slot into an empty output slot. Fluid ports drain the banks
 * through the essence fluid host methods with simulate or execute actions. Nearly every method
 * calls ensureState first, because the per-channel arrays are built lazily and overridden hooks
 * can run from the superclass constructor before this class's own constructor body.
 */
package com.example.mekanismmagic.integration.forbiddenarcanus;

import com.example.mekanismmagic.blockentity.NativeMagicMachineBlockEntity;
import com.example.mekanismmagic.integration.common.recipe.MachineRecipeResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;

import mekanism.api.Action;
import mekanism.api.AutomationType;
import mekanism.api.IContentsListener;
import mekanism.api.inventory.IInventorySlot;
import mekanism.common.capabilities.holder.fluid.IFluidTankHolder;
import mekanism.common.capabilities.holder.slot.InventorySlotHelper;
import mekanism.common.inventory.container.MekanismContainer;
import mekanism.common.inventory.container.sync.SyncableInt;
import mekanism.common.inventory.container.sync.SyncableLong;
import mekanism.common.inventory.slot.BasicInventorySlot;
import mekanism.common.lib.transmitter.TransmissionType;
import mekanism.common.util.MekanismUtils;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.ItemStackHandler;

public final class EssenceCondenserBlockEntity extends NativeMagicMachineBlockEntity implements EssenceFluidBankHost {
    public static final int CHANNEL_COUNT = 4;
    public static final int AUREAL = 0;
    public static final int SOULS = 1;
    public static final int BLOOD = 2;
    public static final int EXPERIENCE = 3;
    public static final int BASE_ENERGY_PER_TICK = 50;
    public static final long ENERGY_CAPACITY = 2_000_000L;
    /**
     * The per-channel arrays are indexed by the channel constants above, from AUREAL 0 to
     * EXPERIENCE 3. BASE_TICKS is a lane's duration before upgrades and goes through
     * MekanismUtils.getTicks; ENERGY_PER_TICK is each lane's draw and goes through
     * getEnergyPerTick.
     */
    public static final int[] BASE_TICKS = {20, 35, 200, 40};
    public static final int[] ENERGY_PER_TICK = {50, 50, 1_000, 100};
    /**
     * Normal bank limits; getEssenceCapacity raises the limit to the stored amount when a bank
     * already holds more.
     */
    public static final int[] BASE_CAPACITY = {100_000, 10_000, 30_000, 1_000_000};
    public static final String STATE_TAG = "essence_condenser_machine";
    private static final int SAMPLE_FIRST = 1;
    /**
     * Logical indices of the vessel input slots are not contiguous, unlike samples (1 to 4) and
     * vessel outputs (18 to 21).
     */
    private static final int[] VESSEL_INPUT_LOGICAL = {8, 9, 12, 13};
    private static final int VESSEL_OUTPUT_FIRST = 18;

    /**
     * createMachineSlots fills these lists in channel order, so each list index equals its
     * channel; the slot getters check the size before indexing.
     */
    private List<BasicInventorySlot> sampleSlots;
    private List<BasicInventorySlot> vesselInputSlots;
    private List<BasicInventorySlot> vesselOutputSlots;
    private int[] banks;
    /**
     * Ticks completed by each lane toward its duration.
     */
    private int[] laneProgress;
    /**
     * Client-side copies that the container trackers fill; ensureState seeds them with the base
     * values so the GUI has them before the first sync.
     */
    private int[] syncedLaneDuration;
    private long[] syncedLaneEnergy;
    private LaneStatus[] laneStatus;
    /**
     * One-item copy of the sample that each lane's progress belongs to; when the slot holds a
     * different item, progress resets. This array is saved to NBT.
     */
    private ItemStack[] progressSamples;
    /**
     * Parse cache holding the stack last parsed and its result, which is null when that stack is
     * not a sample for the channel.
     */
    private ItemStack[] parsedSamples;
    private HephaestusForge261Bridge.EssenceSample[] parsedValues;
    /**
     * Long.MIN_VALUE means nothing has been parsed yet, which forces a reparse on the first tick
     * and stops that first parse from being treated as a changed sample.
     */
    private long parsedRevision = Long.MIN_VALUE;

    public EssenceCondenserBlockEntity(BlockPos pos, BlockState state) {
        super(ForbiddenArcanusRegistries.ESSENCE_CONDENSER_BLOCK.get().builtInRegistryHolder(), pos, state);
        ensureState();
        // Fluid outputs are configured for ejection only when the essence fluids are registered.
        if (EssenceFluidPorts.available())
            getEjector().setOutputData(getConfig(), TransmissionType.ITEM, TransmissionType.FLUID);
    }

    @Override
    protected EnumSet<TransmissionType> nativeTransmissions() {
        EnumSet<TransmissionType> types = super.nativeTransmissions();
        // Adds FLUID only under the same condition as the ejector setup in the constructor.
        if (EssenceFluidPorts.available()) types.add(TransmissionType.FLUID);
        return types;
    }

    protected IFluidTankHolder getInitialFluidTanks(IContentsListener listener) {
        ensureState();
        // One output tank for each channel, backed by this host's banks, in channel order 0 to 3.
        return EssenceFluidPorts.output(this, listener, 0, 1, 2, 3);
    }

    @Override
    protected void createMachineSlots(InventorySlotHelper helper, IContentsListener listener) {
        ensureState();
        // Each slot takes arguments in the order can-extract, can-insert, validator. A sample slot
        // can be extracted only manually and accepts a stack only when its previewed sample
        // belongs to this slot's channel. The columns sit at x = 31, 81, 131 and 181.
        for (int channel = 0; channel < CHANNEL_COUNT; channel++) {
            // The lambdas need an effectively final copy of the loop variable.
            int fixed = channel;
            sampleSlots.add(registerLogicalSlot(helper, SAMPLE_FIRST + channel, BasicInventorySlot.at(
                    (stack, automation) -> automation == AutomationType.MANUAL,
                    (stack, automation) -> true,
                    stack -> HephaestusForge261Bridge.previewRetainedEssenceSample(stack).map(sample -> sample.channel() == fixed).orElse(false),
                    listener,
                    31 + channel * 50, 39)));
        }
        for (int channel = 0; channel < CHANNEL_COUNT; channel++) {
            int fixed = channel;
            vesselInputSlots.add(registerLogicalSlot(helper, VESSEL_INPUT_LOGICAL[channel], BasicInventorySlot.at(
                    (stack, automation) -> automation == AutomationType.MANUAL,
                    (stack, automation) -> true,
                    stack -> NativeEssenceVessel261Bridge.accepts(stack, fixed),
                    listener,
                    31 + channel * 50, 112)));
        }
        for (int channel = 0; channel < CHANNEL_COUNT; channel++) {
            int fixed = channel;
            // Output vessels can never be inserted; automation can take them out only once the
            // vessel is full for this channel.
            vesselOutputSlots.add(registerLogicalSlot(helper, VESSEL_OUTPUT_FIRST + channel, BasicInventorySlot.at(
                    (stack, automation) -> automation == AutomationType.MANUAL || NativeEssenceVessel261Bridge.isFullVesselForChannel(stack, fixed),
                    (stack, automation) -> false,
                    stack -> true,
                    listener,
                    31 + channel * 50, 132)));
        }
        // Samples and vessel inputs become item inputs and vessel outputs become item outputs,
        // with no third group.
        List<IInventorySlot> inputs = new ArrayList<>(sampleSlots);
        inputs.addAll(vesselInputSlots);
        List<IInventorySlot> outputs = new ArrayList<>(vesselOutputSlots);
        setupNativeItemIO(inputs, outputs, List.of());
    }

    @Override
    public int getEssenceFluidStored(int channel) { return getStoredEssence(channel); }

    @Override
    public int getEssenceFluidCapacity(int channel) { return getEssenceCapacity(channel); }

    /**
     * Always refuses insertion: a bank grows only when a lane completes.
     */
    @Override
    public int insertEssenceFluid(int channel, int requested, Action action) { return 0; }

    @Override
    public boolean canOutputEssence(int channel) { return validChannel(channel) && !isRemoved(); }

    @Override
    public int extractEssenceFluid(int channel, int requested, Action action) {
        ensureState();
        if (!validChannel(channel) || requested <= 0 || action == null) return 0;
        // The amount is worked out for both simulate and execute, so a simulation reports what an
        // execution would take; for example, a bank of 300 with 1000 requested gives 300.
        // Execution returns 0 on the client or after removal.
        int moved = Math.min(requested, Math.max(0, banks[channel]));
        if (action.execute()) {
            if (!(level instanceof ServerLevel) || isRemoved()) return 0;
            banks[channel] -= moved;
            if (moved > 0) setChanged();
        }
        return moved;
    }

    @Override
    public int refundExtractedEssence(int channel, int requested, Action action) {
        ensureState();
        if (!validChannel(channel) || requested <= 0 || action == null) return 0;
        if (!(level instanceof ServerLevel) || isRemoved()) return 0;
        // Puts back no more than the room left: with capacity 10000, bank 9900 and 500 requested,
        // 100 is restored. This works only on the server.
        int restored = Math.min(requested, Math.max(0, getEssenceCapacity(channel) - banks[channel]));
        if (action.execute() && restored > 0) {
            banks[channel] += restored;
            setChanged();
        }
        return restored;
    }

    public IInventorySlot getSampleSlot(int channel) {
        ensureState();
        // Returns null for an invalid channel or before the slots are registered.
        return validChannel(channel) && sampleSlots.size() == CHANNEL_COUNT ? sampleSlots.get(channel) : null;
    }

    public IInventorySlot getVesselInputSlot(int channel) {
        ensureState();
        return validChannel(channel) && vesselInputSlots.size() == CHANNEL_COUNT ? vesselInputSlots.get(channel) : null;
    }

    public IInventorySlot getVesselOutputSlot(int channel) {
        ensureState();
        return validChannel(channel) && vesselOutputSlots.size() == CHANNEL_COUNT ? vesselOutputSlots.get(channel) : null;
    }

    @Override
    public int getStoredEssence(int channel) {
        ensureState();
        return validChannel(channel) ? Math.max(0, banks[channel]) : 0;
    }

    @Override
    public int getEssenceCapacity(int channel) {
        // Capacity never reports less than the stored amount, so an overfilled bank has zero room
        // rather than negative room. For example, a souls bank holding 12000 reports a capacity of
        // 12000.
        return validChannel(channel) ? Math.max(BASE_CAPACITY[channel], getStoredEssence(channel)) : 0;
    }

    public int getLaneProgress(int channel) {
        ensureState();
        return validChannel(channel) ? laneProgress[channel] : 0;
    }

    public int getLaneDuration(int channel) {
        ensureState();
        // The client shows the synced duration, while the server computes the upgraded ticks;
        // either way the value is never below 1.
        if (!validChannel(channel)) return 1;
        return level != null && level.isClientSide
                ? syncedLaneDuration[channel]
                : Math.max(1, MekanismUtils.getTicks(this, BASE_TICKS[channel]));
    }

    public long getLaneEnergyPerTick(int channel) {
        ensureState();
        if (!validChannel(channel)) return 0L;
        return level != null && level.isClientSide
                ? syncedLaneEnergy[channel]
                : MekanismUtils.getEnergyPerTick(this, ENERGY_PER_TICK[channel]);
    }

    public String getLaneStatusKey(int channel) {
        ensureState();
        LaneStatus value = validChannel(channel) ? laneStatus[channel] : LaneStatus.IDLE;
        // Builds a translation key such as "gui.mekanism_magic.essence_condenser.bank_full" for
        // BANK_FULL.
        return "gui.mekanism_magic.essence_condenser." + value.name().toLowerCase(Locale.ROOT);
    }

    @Override
    protected boolean onUpdateServer() {
        ensureState();
        boolean changed = nativeBaseUpdate();
        clearNativeRecipeWarnings();
        if (!(level instanceof ServerLevel)) return finishServerUpdate(changed, false);

        boolean active = false;
        long revision = ForbiddenArcanusRecipeCatalog.revision();
        for (int channel = 0; channel < CHANNEL_COUNT; channel++) {
            ItemStack current = sampleSlots.get(channel).getStack();
            // The comparison ignores count, so only a change of item or components restarts the
            // lane.
            if (!ItemStack.isSameItemSameComponents(progressSamples[channel], current)) {
                progressSamples[channel] = current.copyWithCount(1);
                laneProgress[channel] = 0;
                changed = true;
            }
            // Reparses when the recipe catalog revision changed or the stack differs from the
            // cached one.
            boolean reparse = revision != parsedRevision
                    || !ItemStack.isSameItemSameComponents(parsedSamples[channel], current);
            if (reparse) {
                HephaestusForge261Bridge.EssenceSample next = HephaestusForge261Bridge
                        .previewRetainedEssenceSample(current)
                        .orElse(null);
                // A valid sample for another channel counts as no sample here.
                if (next != null && next.channel() != channel) next = null;
                // Because && binds tighter than ||, progress is dropped when the new parse yields
                // no sample, or when the value changed after at least one earlier parse. On the
                // first parse after loading, a valid sample keeps its loaded progress.
                if (laneProgress[channel] != 0
                        && (next == null || parsedRevision != Long.MIN_VALUE
                        && !Objects.equals(parsedValues[channel], next))) {
                    laneProgress[channel] = 0;
                    changed = true;
                }
                parsedSamples[channel] = current.copyWithCount(1);
                parsedValues[channel] = next;
            }

            HephaestusForge261Bridge.EssenceSample sample = parsedValues[channel];
            if (current.isEmpty()) {
                laneStatus[channel] = LaneStatus.NO_SAMPLE;
            } else if (sample == null) {
                laneStatus[channel] = LaneStatus.INVALID_SAMPLE;
            } else if ((long) getEssenceCapacity(channel) - banks[channel] < sample.amount()) {
                laneStatus[channel] = LaneStatus.BANK_FULL;
            } else if (!canFunction()) {
                laneStatus[channel] = LaneStatus.PAUSED;
            } else {
                // Energy is checked per lane in channel order, so each running lane pays its own
                // cost every tick and lower channels get energy first. A simulated draw must cover
                // the full amount before the real draw happens.
                long usage = MekanismUtils.getEnergyPerTick(this, ENERGY_PER_TICK[channel]);
                if (energyContainer == null
                        || energyContainer.extract(usage, Action.SIMULATE, AutomationType.INTERNAL) != usage) {
                    setNotEnoughEnergyWarning(true);
                    laneStatus[channel] = LaneStatus.NO_ENERGY;
                    // Skips only the rest of this channel; the other lanes still run.
                    continue;
                }
                long drawn = energyContainer.extract(usage, Action.EXECUTE, AutomationType.INTERNAL);
                if (drawn != usage) {
                    // A real draw that falls short is refunded, so a lane never pays for a tick it
                    // did not run.
                    refundProcessingEnergy(drawn);
                    setNotEnoughEnergyWarning(true);
                    laneStatus[channel] = LaneStatus.NO_ENERGY;
                } else {
                    active = true;
                    laneProgress[channel]++;
                    laneStatus[channel] = LaneStatus.RUNNING;
                    changed = true;
                    // The duration is read every tick, so upgrades apply at once. For example,
                    // experience has 40 base ticks; after 40 powered ticks without upgrades its
                    // bank gains the sample amount, and addExact throws if the int would overflow.
                    if (laneProgress[channel] >= getLaneDuration(channel)) {
                        banks[channel] = Math.addExact(banks[channel], sample.amount());
                        laneProgress[channel] = 0;
                    }
                }
            }
        }

        // Vessel pass: this runs after the lanes, so amounts banked this tick can fill vessels at
        // once.
        for (int channel = 0; channel < CHANNEL_COUNT; channel++) {
            BasicInventorySlot output = vesselOutputSlots.get(channel);
            ItemStack working = output.getStack();
            if (!working.isEmpty()) {
                // A stacked output is never topped up.
                if (working.getCount() != 1) continue;
                Optional<NativeEssenceVessel261Bridge.FillPlan> topUp =
                        NativeEssenceVessel261Bridge.previewFill(working, channel, banks[channel]);
                if (topUp.isEmpty()) continue;
                output.setStack(topUp.get().result());
                banks[channel] -= topUp.get().debitedPoints();
                changed = true;
                continue;
            }
            Optional<NativeEssenceVessel261Bridge.FillPlan> firstFill =
                    NativeEssenceVessel261Bridge.previewFill(vesselInputSlots.get(channel).getStack(), channel, banks[channel]);
            if (firstFill.isEmpty()) continue;
            // The input stack is copied and shrunk so the slot keeps the rest: three empty vessels
            // leave one filled vessel in the output and two in the input.
            ItemStack remainder = vesselInputSlots.get(channel).getStack().copy();
            remainder.shrink(1);
            output.setStack(firstFill.get().result());
            vesselInputSlots.get(channel).setStack(remainder);
            banks[channel] -= firstFill.get().debitedPoints();
            changed = true;
        }
        // The revision is stored only after every channel has compared against the old value.
        parsedRevision = revision;
        // The machine-wide progress shows the furthest lane, measured against blood's 200 base
        // ticks.
        progress = Arrays.stream(laneProgress).max().orElse(0);
        progressRequired = BASE_TICKS[BLOOD];
        // The recipe marker is non-empty only when some lane ran this tick.
        activeRecipe = active ? "mekanism_magic:essence_condenser" : "";
        if (changed) setChanged();
        return finishServerUpdate(changed, active);
    }

    @Override
    public void addContainerTrackers(MekanismContainer container) {
        ensureState();
        super.addContainerTrackers(container);
        for (int channel = 0; channel < CHANNEL_COUNT; channel++) {
            int fixed = channel;
            // For each channel the container tracks the bank, progress, duration, energy use and
            // status, in that order. The client-side setters clamp values that arrive negative.
            container.track(SyncableInt.create(() -> banks[fixed], value -> banks[fixed] = Math.max(0, value)));
            container.track(SyncableInt.create(() -> laneProgress[fixed], value -> laneProgress[fixed] = Math.max(0, value)));
            container.track(SyncableInt.create(
                    () -> Math.max(1, MekanismUtils.getTicks(this, BASE_TICKS[fixed])),
                    value -> syncedLaneDuration[fixed] = Math.max(1, value)));
            container.track(SyncableLong.create(
                    () -> Math.max(0L, MekanismUtils.getEnergyPerTick(this, ENERGY_PER_TICK[fixed])),
                    value -> syncedLaneEnergy[fixed] = Math.max(0L, value)));
            // Status travels as an ordinal that is clamped into the enum's range before lookup.
            container.track(SyncableInt.create(() -> laneStatus[fixed].ordinal(), value -> laneStatus[fixed] = LaneStatus.values()[
                    Math.clamp(value, 0, LaneStatus.values().length - 1)]));
        }
    }

    @Override
    protected void saveNativeMachineData(CompoundTag tag, HolderLookup.Provider registries) {
        ensureState();
        CompoundTag data = new CompoundTag();
        // Only banks, lane progress and progress samples are saved; the parse cache and statuses
        // are rebuilt on later ticks.
        data.putIntArray("banks", banks.clone());
        data.putIntArray("lane_progress", laneProgress.clone());
        ListTag samples = new ListTag();
        for (ItemStack stack : progressSamples) {
            samples.add(saveCountedItemStack(stack, registries));
        }
        data.put("progress_samples", samples);
        tag.put(STATE_TAG, data);
    }

    @Override
    protected void loadNativeMachineData(CompoundTag tag, HolderLookup.Provider registries) {
        ensureState();
        // Everything is reset before reading, so any missing key leaves zeros and empty stacks.
        Arrays.fill(banks, 0);
        Arrays.fill(laneProgress, 0);
        Arrays.fill(laneStatus, LaneStatus.IDLE);
        Arrays.fill(progressSamples, ItemStack.EMPTY);
        Arrays.fill(parsedSamples, ItemStack.EMPTY);
        Arrays.fill(parsedValues, null);
        // Resetting the revision forces a reparse and lets the loaded progress survive the first
        // tick when the sample is still valid.
        parsedRevision = Long.MIN_VALUE;
        if (!tag.contains(STATE_TAG)) {
            progress = 0;
            activeRecipe = "";
            return;
        }
        CompoundTag data = tag.getCompound(STATE_TAG);
        int[] loadedBanks = data.getIntArray("banks");
        int[] loadedProgress = data.getIntArray("lane_progress");
        for (int channel = 0; channel < CHANNEL_COUNT; channel++) {
            // Arrays shorter than four entries are padded with 0, and negative entries are clamped
            // to 0.
            banks[channel] = channel < loadedBanks.length ? Math.max(0, loadedBanks[channel]) : 0;
            laneProgress[channel] = channel < loadedProgress.length ? Math.max(0, loadedProgress[channel]) : 0;
        }
        ListTag samples = data.getList("progress_samples", Tag.TAG_COMPOUND);
        for (int channel = 0; channel < Math.min(CHANNEL_COUNT, samples.size()); channel++) {
            progressSamples[channel] = loadCountedItemStack(samples.getCompound(channel), registries)
                    .copyWithCount(1);
        }
        progress = Arrays.stream(laneProgress).max().orElse(0);
        activeRecipe = "";
    }

    private static boolean validChannel(int channel) { return channel >= 0 && channel < CHANNEL_COUNT; }

    private void ensureState() {
        // A non-null banks array marks all per-channel state as built.
        if (banks != null) return;
        sampleSlots = new ArrayList<>(CHANNEL_COUNT);
        vesselInputSlots = new ArrayList<>(CHANNEL_COUNT);
        vesselOutputSlots = new ArrayList<>(CHANNEL_COUNT);
        banks = new int[CHANNEL_COUNT];
        laneProgress = new int[CHANNEL_COUNT];
        syncedLaneDuration = BASE_TICKS.clone();
        syncedLaneEnergy = new long[CHANNEL_COUNT];
        for (int channel = 0; channel < CHANNEL_COUNT; channel++)
            syncedLaneEnergy[channel] = ENERGY_PER_TICK[channel];
        laneStatus = new LaneStatus[CHANNEL_COUNT];
        progressSamples = new ItemStack[CHANNEL_COUNT];
        parsedSamples = new ItemStack[CHANNEL_COUNT];
        parsedValues = new HephaestusForge261Bridge.EssenceSample[CHANNEL_COUNT];
        Arrays.fill(laneStatus, LaneStatus.IDLE);
        Arrays.fill(progressSamples, ItemStack.EMPTY);
        Arrays.fill(parsedSamples, ItemStack.EMPTY);
    }

    @Override protected Optional<MachineRecipeResult> findRecipe(ItemStackHandler inventory) { return Optional.empty(); }
    @Override protected int baseEnergyPerTick() { return BASE_ENERGY_PER_TICK; }
    @Override protected int energySlotX() { return 8; }
    @Override protected int energySlotY() { return 45; }
    @Override public boolean mekanismMagicSupportsPatternAutomation() { return false; }
    /**
     * The machine counts as busy while any lane has progress, even if it is paused.
     */
    @Override public boolean mekanismMagicIsBusy() { ensureState(); return Arrays.stream(laneProgress).anyMatch(value -> value > 0); }

    /**
     * The order of these values matters because the container syncs statuses by ordinal.
     */
    private enum LaneStatus { IDLE, NO_SAMPLE, INVALID_SAMPLE, BANK_FULL, NO_ENERGY, RUNNING, PAUSED }
}
