/*
 * Runs Hephaestus forge rituals as a powered machine, with one main material slot, eight auxiliary
 * material slots, enhancer slots and essence stored per channel. Each server tick, onUpdateServer
 * first clears any pending output or returns, then either advances a job that is already paid or
 * selects a recipe, checks it, and pays for it up front by consuming materials and debiting
 * essence. A finished job either queues an item for the output slot or raises the internal forge
 * tier, and that tier sets the channel capacities and how many enhancers count. A paid job pauses
 * rather than being refunded when the tier or the context signature no longer matches what was
 * paid for. All state is saved in one compound tag, which also upgrades older saves that stored a
 * core item instead of a tier.
 */
package com.example.mekanismmagic.integration.forbiddenarcanus;

import com.example.mekanismmagic.api.IMekanismMagicAutomation;
import com.example.mekanismmagic.api.RecipeItemDisplayState;
import com.example.mekanismmagic.blockentity.NativeMagicMachineBlockEntity;
import com.example.mekanismmagic.integration.common.recipe.InputUse;
import com.example.mekanismmagic.integration.common.recipe.MachineRecipeResult;
import com.example.mekanismmagic.upgrade.MagicUpgrades;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import mekanism.api.Action;
import mekanism.api.AutomationType;
import mekanism.api.IContentsListener;
import mekanism.api.inventory.IInventorySlot;
import mekanism.common.capabilities.holder.fluid.IFluidTankHolder;
import mekanism.common.capabilities.holder.slot.InventorySlotHelper;
import mekanism.common.inventory.container.MekanismContainer;
import mekanism.common.inventory.container.slot.InventoryContainerSlot;
import mekanism.common.inventory.slot.BasicInventorySlot;
import mekanism.common.inventory.slot.InputInventorySlot;
import mekanism.common.inventory.slot.OutputInventorySlot;
import mekanism.common.lib.transmitter.TransmissionType;
import mekanism.common.tile.component.config.ConfigInfo;
import mekanism.common.tile.component.config.DataType;
import mekanism.common.util.MekanismUtils;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.ItemStackHandler;

public final class HephaestusForgeProcessorBlockEntity extends NativeMagicMachineBlockEntity
        implements EssenceFluidBankHost {
    /**
     * Base cost before upgrades; processingEnergy scales it through
     * MekanismUtils.getEnergyPerTick, so the real per-tick draw can differ from this value.
     */
    public static final int BASE_ENERGY_PER_TICK = 400;
    public static final long ENERGY_CAPACITY = 2_000_000L;
    public static final int AUXILIARY_SLOTS = 8;
    /**
     * Logical slot indices passed to registerLogicalSlot; the main input is 0, the auxiliaries are
     * 1 to 8, and the output slot is 16.
     */
    public static final int ESSENCE_INPUT_SLOT = 9;
    public static final int LEGACY_CORE_SLOT = 10;
    public static final int LEGACY_STARTER_SLOT = 11;
    public static final int RETURN_SLOT = 17;
    public static final int ENHANCER_SLOT_START = 24;
    public static final int ENHANCER_SLOTS = 4;
    public static final int WORKING_ESSENCE_SLOT = 28;
    /**
     * Key of the single compound that saveNativeMachineData writes and loadNativeMachineData
     * reads.
     */
    static final String STATE_TAG = "hephaestus_forge_machine";
    /**
     * Delay between flush attempts while a pending output or return is still waiting for room.
     */
    private static final int OUTPUT_RETRY_TICKS = 5;

    /**
     * Caches recipe selection; it is invalidated when the catalog revision changes, after payment,
     * on a tier change, on load and when stored materials no longer cover a selection.
     */
    private final HephaestusRecipeSelector selector = new HephaestusRecipeSelector();
    /**
     * Stored essence per channel; it is raised by item input or fluid insertion and lowered only
     * by a recipe debit.
     */
    private final int[] essences = new int[HephaestusForge261Bridge.CHANNEL_COUNT];
    /**
     * Per-channel capacities for the current tier, copied in refreshForgeState and tracked by the
     * container so the client sees them.
     */
    private final int[] capacities = new int[HephaestusForge261Bridge.CHANNEL_COUNT];
    /**
     * Items waiting for the return slot, kept in order; each flush only tries the head of the
     * list.
     */
    private final List<ItemStack> pendingReturns = new ArrayList<>();
    private ItemStack pendingOutput = ItemStack.EMPTY;
    /**
     * The paid* fields form the receipt of a job that has already consumed its inputs; paidOutput
     * is empty for forge upgrades, which use paidUpgradeTier instead.
     */
    private ItemStack paidOutput = ItemStack.EMPTY;
    private int pendingUpgradeTier;
    private int paidUpgradeTier;
    private int paidSourceTier;
    /**
     * Migration flags set during load: one recomputes the paid context on the next server tick,
     * the other lets a legacy core item raise the tier once.
     */
    private boolean migrateLegacyPaidContext;
    private boolean migrateLegacyTier;
    /**
     * Single-count copies of the enhancers that counted when the job was paid.
     */
    private List<ItemStack> paidEnhancers = List.of();
    private String paidContext = "", paidRecipe = "", paidCircle = "";
    private int paidDuration = 1;
    private int forgeTier = 1;
    private int outputRetryTicks;
    /**
     * -1 makes the first server tick after load or construction treat the catalog as changed.
     */
    private long lastCatalogRevision = -1L;
    /**
     * Cache for resolvePaidContext; Long.MIN_VALUE never equals a real revision, so an invalidated
     * cache always recomputes.
     */
    private long contextCatalogRevision = Long.MIN_VALUE;
    private int contextTier;
    private List<ItemStack> contextEnhancers = List.of();
    private String resolvedContext = "";
    private long contextResolutions;
    /**
     * The synced* fields are client-side mirrors filled from container tracking or update tags;
     * the server reads the real paid state instead.
     */
    private boolean outputBlocked, contextMismatch, syncedPaid, syncedPaused;
    private int syncedUpgradeTarget;
    /**
     * Visual state last sent to clients, so finishForgeUpdate sends an update packet only when one
     * of these values changes.
     */
    private boolean lastVisualPaid, lastVisualPaused;
    private String lastVisualCircle = "";
    private Status status = Status.IDLE;
    private List<InputInventorySlot> auxiliarySlots;
    private List<BasicInventorySlot> enhancerSlots;
    private BasicInventorySlot essenceInputSlot, legacyCoreSlot, legacyStarterSlot, workingEssenceSlot;
    private OutputInventorySlot returnSlot;

    public HephaestusForgeProcessorBlockEntity(BlockPos pos, BlockState state) {
        super(ForbiddenArcanusRegistries.HEPHAESTUS_FORGE_PROCESSOR_BLOCK.get().builtInRegistryHolder(), pos, state);
    }

    /**
     * Fluid transmission is added only when EssenceFluidPorts reports it is available, so fluid
     * sides are not offered otherwise.
     */
    @Override
    protected EnumSet<TransmissionType> nativeTransmissions() {
        EnumSet<TransmissionType> types = super.nativeTransmissions();
        if (EssenceFluidPorts.available()) {
            types.add(TransmissionType.FLUID);
        }
        return types;
    }

    /**
     * Exposes four fluid tanks mapped to essence channels 0 to 3.
     */
    protected IFluidTankHolder getInitialFluidTanks(IContentsListener listener) {
        return EssenceFluidPorts.input(this, listener, 0, 1, 2, 3);
    }

    @Override
    public int getEssenceFluidStored(int channel) {
        // The null check covers calls made before this class's field initializers have run, such
        // as calls from the superclass constructor.
        return essences != null && channel >= 0 && channel < essences.length ? essences[channel] : 0;
    }

    /**
     * Capacity is derived from the clamped forge tier on each call rather than read from the
     * tracked capacities array.
     */
    @Override public int getEssenceFluidCapacity(int channel) {
        return channel >= 0 && channel < HephaestusForge261Bridge.CHANNEL_COUNT
                ? HephaestusForge261Bridge.capacities(getForgeTier())[channel] : 0;
    }

    /**
     * Refuses on the client, for a bad channel or non-positive amount, in creative mode, or once
     * removed. Otherwise it accepts min(requested, room). For example, with capacity 1000, 900
     * stored and 250 requested, room is 100 and 100 is returned; only EXECUTE adds it.
     */
    @Override public int insertEssenceFluid(int channel, int requested, Action action) {
        if (!(level instanceof ServerLevel) || channel < 0 || channel >= HephaestusForge261Bridge.CHANNEL_COUNT
                || requested <= 0 || isCreativeMagic() || essences == null || action == null || isRemoved()) {
            return 0;
        }
        int room = Math.max(0, getEssenceFluidCapacity(channel) - essences[channel]);
        int accepted = Math.min(requested, room);
        if (accepted > 0 && action.execute()) {
            essences[channel] += accepted;
            setChanged();
        }
        return accepted;
    }

    /**
     * Essence can never be drained as fluid; it leaves only through a recipe debit.
     */
    @Override public int extractEssenceFluid(int channel, int requested, Action action) { return 0; }

    @Override public boolean canInputEssence(int channel) {
        return channel >= 0 && channel < essences.length && !isRemoved() && !isCreativeMagic();
    }

    /**
     * Aux slots form a 4-by-2 grid: index i sits at x = 26 + 18 * (i % 4), y = 51 + 18 * (i / 4),
     * so i = 5 lands at (44, 69).
     */
    @Override
    protected void createMachineSlots(InventorySlotHelper helper, IContentsListener listener) {
        inputSlot = registerLogicalSlot(helper, 0,
                InputInventorySlot.at(stack -> isMaterial(stack, true), listener, 80, 25));
        auxiliarySlots = new ArrayList<>(AUXILIARY_SLOTS);
        for (int i = 0; i < AUXILIARY_SLOTS; i++) {
            auxiliarySlots.add(registerLogicalSlot(helper, 1 + i,
                    InputInventorySlot.at(stack -> isMaterial(stack, false), listener,
                            26 + 18 * (i % 4), 51 + 18 * (i / 4))));
        }
        // Essence input accepts any side inserting stacks that pass isEssenceInput, but external
        // automation cannot pull from it.
        essenceInputSlot = registerLogicalSlot(helper, ESSENCE_INPUT_SLOT, BasicInventorySlot.at(
                (stack, side) -> side != AutomationType.EXTERNAL, (stack, side) -> true,
                HephaestusForge261Bridge::isEssenceInput, listener, 116, 98));
        // Legacy slots accept nothing from any side and only hold items loaded from older saves
        // until recoverLegacyInputs moves them to the return queue.
        legacyCoreSlot = registerLogicalSlot(helper, LEGACY_CORE_SLOT, new LegacyRecoverySlot(listener));
        legacyStarterSlot = registerLogicalSlot(helper, LEGACY_STARTER_SLOT, new LegacyRecoverySlot(listener));
        enhancerSlots = new ArrayList<>(ENHANCER_SLOTS);
        for (int i = 0; i < ENHANCER_SLOTS; i++) {
            // Enhancer validity needs the level's registries, so while level is null every stack
            // is rejected.
            enhancerSlots.add(registerLogicalSlot(helper, ENHANCER_SLOT_START + i, BasicInventorySlot.at(
                    (stack, side) -> side != AutomationType.EXTERNAL, (stack, side) -> true,
                    stack -> level != null && ForbiddenArcanus261Bridge.isEnhancerItem(level.registryAccess(), stack),
                    listener, 26 + i * 18, 98)));
        }
        // The working slot accepts only internal insertion; inputEssence stores the remainder of a
        // partly used essence item here.
        workingEssenceSlot = registerLogicalSlot(helper, WORKING_ESSENCE_SLOT, BasicInventorySlot.at(
                (stack, side) -> side != AutomationType.EXTERNAL,
                (stack, side) -> side == AutomationType.INTERNAL, stack -> true,
                listener, 134, 98));
        outputSlot = registerLogicalSlot(helper, 16, OutputInventorySlot.at(listener, 134, 51));
        returnSlot = registerLogicalSlot(helper, RETURN_SLOT, OutputInventorySlot.at(listener, 152, 98));
        // Materials are registered as inputs, output and return as outputs, and essence input plus
        // enhancers as extra slots for side configuration.
        List<IInventorySlot> materials = new ArrayList<>();
        materials.add(inputSlot);
        materials.addAll(auxiliarySlots);
        List<IInventorySlot> extras = new ArrayList<>(List.of(essenceInputSlot));
        extras.addAll(enhancerSlots);
        ConfigInfo config = setupNativeItemIO(materials, List.of(outputSlot, returnSlot), extras);
        addNativeItemSlotInfo(config, DataType.INPUT_1, true, false, List.of(inputSlot));
        addNativeItemSlotInfo(config, DataType.INPUT_2, true, false, auxiliarySlots);
        addNativeItemSlotInfo(config, DataType.OUTPUT_1, false, true, List.of(outputSlot));
        addNativeItemSlotInfo(config, DataType.OUTPUT_2, false, true, List.of(returnSlot));
    }

    /**
     * Without a server level, for example on the client, every stack counts as a material, so
     * filtering happens only where the recipe data is available.
     */
    private boolean isMaterial(ItemStack stack, boolean main) {
        if (level instanceof ServerLevel server) {
            return main ? HephaestusForge261Bridge.isRitualMainInput(server.getServer(), stack)
                    : HephaestusForge261Bridge.isRitualAuxInput(server.getServer(), stack);
        }
        return true;
    }

    /**
     * Step order matters: legacy items and the tier are handled before any recipe work, pending
     * output blocks all new work, and a paid job resumes before a new one can be selected or paid.
     */
    @Override protected boolean onUpdateServer() {
        boolean changed = nativeBaseUpdate();
        clearNativeRecipeWarnings();
        // Per-tick flags are cleared first so they only reflect this tick's outcome.
        outputBlocked = false;
        contextMismatch = false;
        if (!(level instanceof ServerLevel server)) {
            return finishForgeUpdate(changed, false);
        }
        changed |= recoverLegacyInputs();
        refreshForgeState();
        // Old receipts have no context signature, so one is rebuilt from the source tier and the
        // saved enhancers padded to four slots, or from the current enhancers if none were saved.
        if (migrateLegacyPaidContext && hasPaidJob()) {
            paidContext =
                    HephaestusForge261Bridge.currentContextSignature(server, paidSourceTier,
                            paidEnhancers.isEmpty() ? enhancerStacks() : paddedEnhancers(paidEnhancers));
            migrateLegacyPaidContext = false;
            changed = true;
        }
        long revision = ForbiddenArcanusRecipeCatalog.snapshot(server.getServer()).revision();
        // A catalog change drops the selection cache and unpaid progress, but a paid job keeps its
        // receipt and is checked against the new context later.
        if (lastCatalogRevision != revision) {
            selector.invalidate();
            if (!hasPaidJob()) {
                changed |= resetUnpaidWork();
            }
            lastCatalogRevision = revision;
        }
        // With a pending item, a flush runs when the counter is at or below zero; after a failure
        // the counter is set to 5, so the next attempt comes on the sixth tick.
        if (hasPendingOutput()) {
            if (outputRetryTicks-- <= 0) {
                changed |= flushPending();
                outputRetryTicks = hasPendingOutput() ? OUTPUT_RETRY_TICKS : 0;
            }
            outputBlocked = hasPendingOutput();
            status = outputBlocked ? Status.OUTPUT_BLOCKED : Status.IDLE;
            // The machine stays active only when nothing is pending and canKeepActive confirms
            // that the next tick could do work.
            return finishForgeUpdate(changed, !outputBlocked && canKeepActive(server));
        }
        if (!canFunction()) {
            status = Status.IDLE;
            return finishForgeUpdate(changed, false);
        }
        if (hasPaidJob()) {
            return advancePaidJob(server, changed, true);
        }
        // Creative mode needs no stored essence, so essence items are not used.
        if (!isCreativeMagic()) {
            changed |= inputEssence(server);
            // Inputting essence can queue a remainder item as a return, which makes output pending
            // and halts this tick.
            if (hasPendingOutput()) {
                status = Status.OUTPUT_BLOCKED;
                return finishForgeUpdate(changed, false);
            }
        }
        Optional<HephaestusRecipeSelector.Selection> found = select(server);
        if (found.isEmpty()) {
            // NO_RECIPE is shown only when some recipe input is present; fully empty inputs read
            // as IDLE.
            status = hasAnyRecipeInput() ? Status.NO_RECIPE : Status.IDLE;
            setInputDoesntProduceOutputWarning(hasAnyRecipeInput());
            changed |= resetUnpaidWork();
            return finishForgeUpdate(changed, false);
        }
        HephaestusRecipeSelector.Selection selection = found.get();
        activeRecipe = selection.signature();
        // Forge upgrade recipes yield no item, so the output-fit check applies only to item
        // results.
        if (!selection.upgradesForge() && !canFit(outputSlot, selection.resultPreview())) {
            outputBlocked = true;
            status = Status.OUTPUT_BLOCKED;
            return finishForgeUpdate(changed, false);
        }
        if (!hasProcessingEnergy()) {
            setNotEnoughEnergyWarning(true);
            status = Status.NO_ENERGY;
            return finishForgeUpdate(changed, false);
        }
        if (!HephaestusForge261Bridge.canPay(selection, essences, isCreativeMagic())) {
            status = Status.MISSING_ESSENCE;
            return finishForgeUpdate(changed, false);
        }
        // The selection came from the cache but the slots no longer hold the amounts it needs, so
        // the cache is dropped and a fresh selection is made next tick.
        if (!hasAllMaterialAmounts(selection.inputs())) {
            selector.invalidate();
            status = Status.NO_RECIPE;
            return finishForgeUpdate(changed, false);
        }
        // The bridge receives a clone of the essence array; the live array is only reduced below,
        // after the transaction is validated.
        Optional<HephaestusForge261Bridge.PreparedJob> prepared =
                HephaestusForge261Bridge.prepareJob(server, selection, inputSlot.getStack(), auxiliaryStacks(),
                        forgeTier, enhancerStacks(), essences.clone(), isCreativeMagic());
        if (prepared.isEmpty()) {
            selector.invalidate();
            status = Status.NO_RECIPE;
            return finishForgeUpdate(changed, false);
        }
        HephaestusForge261Bridge.PreparedJob job = prepared.get();
        int[] debit = job.debit();
        ItemStack result = job.result();
        // The job must produce an item or be an upgrade, return one non-negative debit per channel
        // that does not exceed what is stored, and match the selection's upgrade tier. An upgrade
        // must also give no item and go exactly one tier up, at most to 5; from tier 3 only a
        // tier-4 upgrade passes.
        if (((job.upgradesForge() || !result.isEmpty()) && debit.length == essences.length && validDebit(debit))
                && job.upgradeTier() == selection.upgradeTier()
                && (!job.upgradesForge() || result.isEmpty() && job.upgradeTier() == forgeTier + 1
                && job.upgradeTier() <= 5)) {
            paidOutput = result.copy();
            paidUpgradeTier = job.upgradeTier();
            paidSourceTier = forgeTier;
            paidDuration = Math.max(1, job.duration());
            paidContext = job.contextSignature();
            paidRecipe = selection.id().toString();
            paidCircle = selection.view().magicCircle().toString();
            // Only the first allowedEnhancerCount(forgeTier) enhancer slots are recorded, each
            // copied as a single item.
            paidEnhancers = enhancerStacks().subList(0, HephaestusForge261Bridge.allowedEnhancerCount(forgeTier))
                    .stream().map(stack -> stack.copyWithCount(1)).toList();
        } else {
            throw new IllegalStateException("Native Hephaestus payment returned an invalid transaction");
        }
        // Materials are consumed only after validation; hasAllMaterialAmounts has already
        // confirmed that the counts fit, so consumeOwnedItems should not throw here.
        for (InputUse use : selection.inputs()) {
            consumeOwnedItems(materialSlot(use.slot()), use.count());
        }
        for (int channel = 0; channel < essences.length; channel++) {
            essences[channel] -= debit[channel];
        }
        progress = 0;
        // MekanismUtils.getTicks applies speed upgrades to the duration; the minimum of 1 keeps a
        // zero duration from completing with no ticks.
        progressRequired = Math.max(1, MekanismUtils.getTicks(this, paidDuration));
        activeRecipe = paidRecipe;
        // The selection is invalidated because the inputs it was built from were just consumed.
        selector.invalidate();
        setChanged();
        changed = true;
        // A pending item at this point stops the first progress tick; the receipt stays saved and
        // resumes later.
        if (hasPendingOutput()) {
            status = Status.OUTPUT_BLOCKED;
            return finishForgeUpdate(changed, false);
        }
        // Essence input is skipped on the payment tick because it already ran earlier in this
        // tick.
        return advancePaidJob(server, changed, false);
    }

    /**
     * Checks run in a fixed order: context, output room, energy, then essence input, and energy is
     * drawn only when all of them pass. A changed tier or context signature pauses the job with
     * CONTEXT_CHANGED but keeps the receipt, so restoring the enhancers or tier resumes it.
     */
    private boolean advancePaidJob(ServerLevel server, boolean changed, boolean allowEssenceInput) {
        if (forgeTier != paidSourceTier || !paidContext.equals(resolvePaidContext(server))) {
            contextMismatch = true;
            status = Status.CONTEXT_CHANGED;
            return finishForgeUpdate(changed, false);
        }
        if (paidUpgradeTier == 0 && !canFit(outputSlot, paidOutput)) {
            outputBlocked = true;
            status = Status.OUTPUT_BLOCKED;
            return finishForgeUpdate(changed, false);
        }
        if (!hasProcessingEnergy()) {
            setNotEnoughEnergyWarning(true);
            status = Status.NO_ENERGY;
            return finishForgeUpdate(changed, false);
        }
        if (allowEssenceInput && !isCreativeMagic()) {
            changed |= inputEssence(server);
            if (hasPendingOutput()) {
                outputBlocked = true;
                status = Status.OUTPUT_BLOCKED;
                return finishForgeUpdate(changed, false);
            }
        }
        energyContainer.extract(processingEnergy(), Action.EXECUTE, AutomationType.INTERNAL);
        // Recomputed every tick so that speed upgrades changed mid-job take effect.
        progressRequired = Math.max(1, MekanismUtils.getTicks(this, paidDuration));
        progress++;
        status = paidUpgradeTier > 0 ? Status.UPGRADING : Status.PAID;
        // Entry 0 shows a display copy of the paid result while the job runs; it stays empty for
        // upgrades.
        mekanismMagicRecipeItemDisplay().update(List.of(new RecipeItemDisplayState.Entry(0,
                ItemStack.EMPTY, RecipeItemDisplayState.displayCopy(paidOutput))));
        // On completion an upgrade is applied at once through applyPendingUpgrade, while an item
        // moves to pendingOutput and is placed by the pending path on later ticks.
        if (progress >= progressRequired) {
            if (paidUpgradeTier > 0) {
                pendingUpgradeTier = paidUpgradeTier;
            } else {
                pendingOutput = paidOutput;
            }
            clearPaidJob();
            applyPendingUpgrade();
            progress = 0;
            activeRecipe = "";
            outputRetryTicks = 0;
        }
        setChanged();
        return finishForgeUpdate(true, true);
    }

    /**
     * Uses the working slot if it holds something, otherwise the input slot; the working slot must
     * hold exactly one item. Room per channel is the capacity minus the amount stored, and one
     * item is offered to the bridge.
     */
    private boolean inputEssence(ServerLevel server) {
        IInventorySlot source = workingEssenceSlot.isEmpty() ? essenceInputSlot : workingEssenceSlot;
        if (source.isEmpty() || source == workingEssenceSlot && source.getCount() != 1) {
            return false;
        }
        int[] room = new int[HephaestusForge261Bridge.CHANNEL_COUNT];
        for (int i = 0; i < room.length; i++) {
            room[i] = Math.max(0, capacities[i] - essences[i]);
        }
        Optional<HephaestusForge261Bridge.EssenceTransfer> prepared =
                HephaestusForge261Bridge.prepareEssenceInput(
                        server, source.getStack().copyWithCount(1), room);
        if (prepared.isEmpty()) {
            return false;
        }
        HephaestusForge261Bridge.EssenceTransfer transfer = prepared.get();
        int channel = transfer.channel();
        // The bridge's answer is checked against the room that was offered; a transfer outside it
        // throws instead of overfilling a channel.
        if (channel < 0 || channel >= essences.length || transfer.amount() <= 0
                || transfer.amount() > room[channel]) {
            throw new IllegalStateException("Native essence transfer exceeded the offered channel capacity");
        }
        ItemStack remainder = transfer.remainder();
        consumeOwnedItems(source, 1);
        essences[channel] += transfer.amount();
        // A remainder that is still an essence input stays in the working slot for the next tick;
        // any other non-empty remainder is queued for the return slot.
        if (HephaestusForge261Bridge.isEssenceInput(remainder)) {
            workingEssenceSlot.setStack(remainder.copy());
        } else {
            workingEssenceSlot.setEmpty();
            enqueueReturn(remainder);
        }
        setChanged();
        return true;
    }

    /**
     * Clamps the tier to 1 to 5 and copies its capacities, treating negative values as 0 and
     * missing channels as 0.
     */
    private void refreshForgeState() {
        forgeTier = validTier(forgeTier);
        int[] actual = HephaestusForge261Bridge.capacities(forgeTier);
        for (int i = 0; i < capacities.length; i++) {
            capacities[i] = i < actual.length ? Math.max(0, actual[i]) : 0;
        }
    }

    /**
     * Wraps finishServerUpdate and, on the server, sends an update packet only when the paid,
     * paused or circle state changes; clients read these in handleUpdateTag.
     */
    private boolean finishForgeUpdate(boolean changed, boolean active) {
        boolean result = finishServerUpdate(changed, active);
        if (level instanceof ServerLevel) {
            boolean paid = hasPaidJob();
            boolean paused = paid && !active;
            String circle = paid ? paidCircle : "";
            if (paid != lastVisualPaid || paused != lastVisualPaused
                    || !circle.equals(lastVisualCircle)) {
                lastVisualPaid = paid;
                lastVisualPaused = paused;
                lastVisualCircle = circle;
                sendUpdatePacket();
            }
        }
        return result;
    }

    /**
     * Sums the requested counts per logical slot (0 to 8) and checks each sum against that slot's
     * stack. Uses (0,1), (3,2), (3,1) need one main item and at least 3 in auxiliarySlots index 2;
     * the main slot total must be exactly 1.
     */
    private boolean hasAllMaterialAmounts(List<InputUse> uses) {
        long[] total = new long[1 + AUXILIARY_SLOTS];
        for (InputUse use : uses) {
            if (use.slot() < 0 || use.slot() > AUXILIARY_SLOTS) {
                return false;
            }
            total[use.slot()] += use.count();
        }
        for (int slot = 0; slot < total.length; slot++) {
            if (total[slot] > materialSlot(slot).getCount()) {
                return false;
            }
        }
        return total[0] == 1L;
    }

    /**
     * Works on a copy and sets it back through setStack rather than shrinking the stack in place.
     * A non-positive amount or one above the slot's count throws.
     */
    private static void consumeOwnedItems(IInventorySlot slot, int amount) {
        if (amount <= 0 || amount > slot.getCount()) {
            throw new IllegalStateException("Forge payment exceeds its reserved input");
        }
        ItemStack remaining = slot.getStack().copy();
        remaining.shrink(amount);
        slot.setStack(remaining);
    }

    /**
     * Each channel's debit must lie between 0 and the essence currently stored there.
     */
    private boolean validDebit(int[] debit) {
        for (int channel = 0; channel < debit.length; channel++) {
            if (debit[channel] < 0 || debit[channel] > essences[channel]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Predicts whether the next tick could do work, so the active state does not flicker off while
     * output is being flushed.
     */
    private boolean canKeepActive(ServerLevel server) {
        if (!getActive() || !canFunction() || !hasProcessingEnergy()) {
            return false;
        }
        if (hasPaidJob()) {
            return paidSourceTier == forgeTier
                    && paidContext.equals(resolvePaidContext(server))
                    && (paidUpgradeTier > 0 || canFit(outputSlot, paidOutput));
        }
        Optional<HephaestusRecipeSelector.Selection> next = select(server);
        return next.isPresent()
                && (next.get().upgradesForge() || canFit(outputSlot, next.get().resultPreview()))
                && HephaestusForge261Bridge.canPay(next.get(), essences, isCreativeMagic());
    }

    private Optional<HephaestusRecipeSelector.Selection> select(ServerLevel server) {
        return selector.select(server, inputSlot.getStack(), auxiliaryStacks(), forgeTier, enhancerStacks(),
                isCreativeMagic());
    }

    /**
     * Reuses the cached signature while the catalog revision, the tier and the enabled enhancer
     * slots match the snapshot by item and components, ignoring counts. Otherwise it recomputes
     * the signature from all enhancer stacks, takes a new snapshot and increments
     * contextResolutions.
     */
    private String resolvePaidContext(ServerLevel server) {
        long revision = ForbiddenArcanusRecipeCatalog.snapshot(server.getServer()).revision();
        int enabled = HephaestusForge261Bridge.allowedEnhancerCount(forgeTier);
        boolean unchanged = contextCatalogRevision == revision
                && contextTier == forgeTier && contextEnhancers.size() == enabled;
        for (int i = 0; unchanged && i < enabled; i++) {
            unchanged = ItemStack.isSameItemSameComponents(contextEnhancers.get(i), enhancerSlots.get(i).getStack());
        }
        if (unchanged) {
            return resolvedContext;
        }
        resolvedContext = HephaestusForge261Bridge.currentContextSignature(server, forgeTier, enhancerStacks());
        contextCatalogRevision = revision;
        contextTier = forgeTier;
        List<ItemStack> snapshots = new ArrayList<>(enabled);
        for (int i = 0; i < enabled; i++) {
            snapshots.add(enhancerSlots.get(i).getStack().copyWithCount(1));
        }
        contextEnhancers = List.copyOf(snapshots);
        contextResolutions++;
        return resolvedContext;
    }

    /**
     * Sentinel values make the next resolvePaidContext call recompute the signature.
     */
    private void invalidatePaidContext() {
        contextCatalogRevision = Long.MIN_VALUE;
        contextTier = 0;
        contextEnhancers = List.of();
        resolvedContext = "";
    }

    /**
     * Counts how many times the context signature was actually recomputed rather than served from
     * the cache.
     */
    long contextResolutionCount() {
        return contextResolutions;
    }

    /**
     * Load, removal and revival all clear the context cache, so a stale signature is not carried
     * across these lifecycle changes.
     */
    @Override protected void onNativeMachineLoaded() { super.onNativeMachineLoaded(); invalidatePaidContext(); }
    @Override protected void onNativeMachineRemoved() { super.onNativeMachineRemoved(); invalidatePaidContext(); }
    @Override protected void onNativeMachineRevived() { super.onNativeMachineRevived(); invalidatePaidContext(); }

    private long processingEnergy() {
        return MekanismUtils.getEnergyPerTick(this, BASE_ENERGY_PER_TICK);
    }

    private boolean hasProcessingEnergy() {
        return energyContainer != null && energyContainer.getEnergy() >= processingEnergy();
    }

    /**
     * Logical slot 0 is the main input; slot n from 1 to 8 maps to auxiliarySlots index n - 1.
     */
    private IInventorySlot materialSlot(int logicalSlot) {
        return logicalSlot == 0 ? inputSlot : auxiliarySlots.get(logicalSlot - 1);
    }

    private List<ItemStack> auxiliaryStacks() {
        return auxiliarySlots.stream().map(IInventorySlot::getStack).toList();
    }

    private List<ItemStack> enhancerStacks() {
        return enhancerSlots.stream().map(IInventorySlot::getStack).toList();
    }

    /**
     * Empty stacks are ignored; resetting the retry counter makes the next tick attempt a flush at
     * once.
     */
    private void enqueueReturn(ItemStack stack) {
        if (!stack.isEmpty()) {
            pendingReturns.add(stack.copy());
            outputRetryTicks = 0;
        }
    }

    /**
     * Applies a pending upgrade, then moves as much of pendingOutput as fits, then tries only the
     * head of the return queue. It returns true when anything moved.
     */
    private boolean flushPending() {
        boolean changed = applyPendingUpgrade();
        if (!pendingOutput.isEmpty()) {
            int moved = insertPending(outputSlot, pendingOutput);
            pendingOutput.shrink(moved);
            changed |= moved > 0;
        }
        if (!pendingReturns.isEmpty()) {
            ItemStack stack = pendingReturns.getFirst();
            int moved = insertPending(returnSlot, stack);
            stack.shrink(moved);
            if (stack.isEmpty()) {
                pendingReturns.removeFirst();
            }
            changed |= moved > 0;
        }
        if (changed) {
            setChanged();
        }
        return changed;
    }

    /**
     * An empty result never fits. The long cast keeps the sum from overflowing: with 60 in the
     * slot, 8 more and a 64 limit, 68 exceeds 64 and it does not fit.
     */
    private static boolean canFit(IInventorySlot slot, ItemStack result) {
        ItemStack current = slot.getStack();
        return !result.isEmpty() && (current.isEmpty() || ItemStack.isSameItemSameComponents(current, result)
                && current.getCount() + (long) result.getCount() <= Math.min(current.getMaxStackSize(), slot.getLimit(current)));
    }

    /**
     * Moves min(pending count, limit - current count), where the limit is min(slot limit, max
     * stack size). With 60 present, a limit of 64 and 8 pending, 4 move and the caller shrinks the
     * pending stack by 4.
     */
    private static int insertPending(IInventorySlot slot, ItemStack pending) {
        ItemStack current = slot.getStack();
        if (!current.isEmpty() && !ItemStack.isSameItemSameComponents(current, pending)) {
            return 0;
        }
        int moved = Math.min(pending.getCount(), Math.max(0,
                Math.min(slot.getLimit(pending), pending.getMaxStackSize()) - current.getCount()));
        if (moved > 0) {
            slot.setStack(pending.copyWithCount(current.getCount() + moved));
        }
        return moved;
    }

    /**
     * Returns true if progress, the active recipe or the recipe display actually changed.
     */
    private boolean resetUnpaidWork() {
        boolean changed = progress != 0 || !activeRecipe.isEmpty();
        progress = 0;
        progressRequired = 1;
        activeRecipe = "";
        return mekanismMagicRecipeItemDisplay().clear() || changed;
    }

    /**
     * Resets every receipt field, so hasPaidJob becomes false on the server.
     */
    private void clearPaidJob() {
        paidOutput = ItemStack.EMPTY;
        paidUpgradeTier = 0;
        paidSourceTier = 0;
        migrateLegacyPaidContext = false;
        paidEnhancers = List.of();
        paidDuration = 1;
        paidContext = "";
        paidRecipe = "";
        paidCircle = "";
    }

    /**
     * Clamps to the valid range of 1 to 5: 0 becomes 1 and 7 becomes 5.
     */
    private static int validTier(int tier) { return Math.max(1, Math.min(5, tier)); }

    /**
     * Returns 0 when the core's tier is outside 1 to 5, so callers can combine it with Math.max
     * without raising the tier.
     */
    private static int legacyTier(ItemStack core) {
        int tier = HephaestusForge261Bridge.forgeTier(core);
        return tier >= 1 && tier <= 5 ? tier : 0;
    }

    /**
     * Pads to exactly ENHANCER_SLOTS entries with empty stacks; entries beyond that count are
     * dropped.
     */
    private static List<ItemStack> paddedEnhancers(List<ItemStack> saved) {
        List<ItemStack> result = new ArrayList<>(ENHANCER_SLOTS);
        for (int i = 0; i < ENHANCER_SLOTS; i++) {
            result.add(i < saved.size() ? saved.get(i) : ItemStack.EMPTY);
        }
        return result;
    }

    /**
     * Applies only a single step: at tier 2 a pending 3 is applied and a pending 2 or lower is
     * discarded, while a pending 4 is left in place and keeps hasPendingOutput true.
     */
    private boolean applyPendingUpgrade() {
        if (pendingUpgradeTier == 0) {
            return false;
        }
        if (pendingUpgradeTier == forgeTier + 1 && pendingUpgradeTier <= 5) {
            forgeTier = pendingUpgradeTier;
            pendingUpgradeTier = 0;
            refreshForgeState();
            selector.invalidate();
            invalidatePaidContext();
            setChanged();
            return true;
        }
        if (pendingUpgradeTier <= forgeTier) {
            pendingUpgradeTier = 0;
            setChanged();
            return true;
        }
        return false;
    }

    /**
     * Moves items from legacy slots into the return queue. A legacy core can raise the tier only
     * on the first tick after a load that lacked a stored tier, and only when no paid job exists.
     */
    private boolean recoverLegacyInputs() {
        boolean changed = false;
        if (legacyCoreSlot != null && !legacyCoreSlot.isEmpty()) {
            // Cores on top of an active paid job are isolated as ordinary returns.
            if (migrateLegacyTier && !hasPaidJob()) {
                forgeTier = Math.max(getForgeTier(), legacyTier(legacyCoreSlot.getStack()));
            }
            enqueueReturn(legacyCoreSlot.getStack());
            legacyCoreSlot.setEmpty();
            changed = true;
        }
        if (legacyStarterSlot != null && !legacyStarterSlot.isEmpty()) {
            enqueueReturn(legacyStarterSlot.getStack());
            legacyStarterSlot.setEmpty();
            changed = true;
        }
        // Cleared on every call, so the tier migration can happen at most once per load.
        migrateLegacyTier = false;
        if (changed) {
            setChanged();
        }
        return changed;
    }

    /**
     * Holds legacy items only: inserting, extracting and validation all fail, and it returns no
     * container slot.
     */
    private static final class LegacyRecoverySlot extends BasicInventorySlot {
        LegacyRecoverySlot(IContentsListener listener) {
            super((stack, side) -> false, (stack, side) -> false, stack -> false, listener, 0, 0);
        }

        @Override
        public InventoryContainerSlot createContainerSlot() {
            return null;
        }
    }

    /**
     * Returns nothing because recipe matching is done by the selector inside onUpdateServer.
     */
    @Override protected Optional<MachineRecipeResult> findRecipe(ItemStackHandler inventory) { return Optional.empty(); }
    @Override protected int baseEnergyPerTick() { return BASE_ENERGY_PER_TICK; }
    @Override protected int energySlotX() { return 8; }
    @Override protected int energySlotY() { return 25; }
    @Override public boolean mekanismMagicSupportsPatternAutomation() { return false; }

    /**
     * Plans inputs only while idle and with every material slot empty, and at most 9 items in
     * total. Each key that can be a main material is tried as the main input; one of it goes to
     * slot 0 and the rest of the keys fill auxiliary slots in order. For example, A×3 and B×2 with
     * A as main give main A×1, aux0 A×2 and aux1 B×2.
     */
    @Override
    public Optional<List<IMekanismMagicAutomation.ItemInputGroup>> mekanismMagicPlanExternalItemInputs(
            List<IMekanismMagicAutomation.PatternStack> inputs, List<IMekanismMagicAutomation.PatternStack> outputs) {
        if (!(level instanceof ServerLevel server) || hasPaidJob() || hasPendingOutput()
                || !inputSlot.isEmpty() || auxiliarySlots.stream().anyMatch(slot -> !slot.isEmpty())) {
            return Optional.empty();
        }
        Optional<List<IMekanismMagicAutomation.PatternStack>> normalized =
                ForbiddenExternalPatternInputs.normalize(inputs);
        if (normalized.isEmpty()) {
            return Optional.empty();
        }
        List<IMekanismMagicAutomation.PatternStack> keys = normalized.get();
        long total = 0L;
        for (IMekanismMagicAutomation.PatternStack key : keys) {
            total += key.amount();
            if (total > 1L + AUXILIARY_SLOTS) {
                return Optional.empty();
            }
        }
        for (int mainIndex = 0; mainIndex < keys.size(); mainIndex++) {
            IMekanismMagicAutomation.PatternStack main = keys.get(mainIndex);
            if (!isMaterial(main.stack(), true)) {
                continue;
            }
            List<ItemStack> plannedAuxiliary = new ArrayList<>(AUXILIARY_SLOTS);
            for (int i = 0; i < AUXILIARY_SLOTS; i++) {
                plannedAuxiliary.add(ItemStack.EMPTY);
            }
            List<IMekanismMagicAutomation.ItemInputGroup> groups = new ArrayList<>();
            groups.add(new IMekanismMagicAutomation.ItemInputGroup(
                    List.of(new IMekanismMagicAutomation.PatternStack(main.stack(), 1L)), List.of(inputSlot)));
            int auxiliaryIndex = 0;
            boolean valid = true;
            for (int keyIndex = 0; keyIndex < keys.size(); keyIndex++) {
                IMekanismMagicAutomation.PatternStack key = keys.get(keyIndex);
                // The key chosen as main gives one item to the main slot, so its remaining amount,
                // possibly zero, goes to an auxiliary slot.
                long amount = key.amount() - (keyIndex == mainIndex ? 1 : 0);
                if (amount == 0L) {
                    continue;
                }
                if (auxiliaryIndex >= AUXILIARY_SLOTS || !isMaterial(key.stack(), false)
                        || amount > auxiliarySlots.get(auxiliaryIndex).getLimit(key.stack())) {
                    valid = false;
                    break;
                }
                IInventorySlot destination = auxiliarySlots.get(auxiliaryIndex);
                plannedAuxiliary.set(auxiliaryIndex, key.stack().copyWithCount((int) amount));
                groups.add(new IMekanismMagicAutomation.ItemInputGroup(
                        List.of(new IMekanismMagicAutomation.PatternStack(key.stack(), amount)),
                        List.of(destination)));
                auxiliaryIndex++;
            }
            if (!valid) {
                continue;
            }
            // A fresh selector keeps this trial selection out of the machine's shared cache.
            Optional<HephaestusRecipeSelector.Selection> selected = new HephaestusRecipeSelector().select(
                    server, main.stack().copyWithCount(1), plannedAuxiliary, forgeTier, enhancerStacks(),
                    isCreativeMagic());
            if (selected.isEmpty() || selected.get().upgradesForge()) {
                continue;
            }
            HephaestusRecipeSelector.Selection selection = selected.get();
            ItemStack result = selection.resultPreview();
            // A plan is accepted only if the recipe's output matches the pattern's output, fits
            // the output slot and consumes exactly the planned items, so nothing is left behind in
            // the slots.
            if (ForbiddenExternalPatternInputs.matchesPrimaryOutput(outputs, result)
                    && canFit(outputSlot, result)
                    && usesEveryPlannedForgeInput(selection.inputs(), plannedAuxiliary)) {
                return Optional.of(List.copyOf(groups));
            }
        }
        return Optional.empty();
    }

    /**
     * Sums uses per slot, rejecting bad slots, non-positive counts and sums that would overflow an
     * int. It then requires exactly one main item and each auxiliary sum to equal the planned
     * stack count.
     */
    private static boolean usesEveryPlannedForgeInput(
            List<InputUse> uses, List<ItemStack> auxiliary) {
        int[] used = new int[1 + AUXILIARY_SLOTS];
        for (InputUse use : uses) {
            if (use.slot() < 0 || use.slot() >= used.length || use.count() <= 0
                    || used[use.slot()] > Integer.MAX_VALUE - use.count()) {
                return false;
            }
            used[use.slot()] += use.count();
        }
        if (used[0] != 1) {
            return false;
        }
        for (int i = 0; i < AUXILIARY_SLOTS; i++) {
            if (used[i + 1] != auxiliary.get(i).getCount()) {
                return false;
            }
        }
        return true;
    }
    /**
     * Busy while a receipt exists or anything is still waiting to be placed.
     */
    @Override public boolean mekanismMagicIsBusy() { return hasPaidJob() || hasPendingOutput(); }

    public IInventorySlot getMainInputSlot() { return inputSlot; }
    public IInventorySlot getAuxInputSlot(int index) { return auxiliarySlots.get(index); }
    public IInventorySlot getEssenceInputSlot() { return essenceInputSlot; }
    public IInventorySlot getWorkingEssenceSlot() { return workingEssenceSlot; }
    public IInventorySlot getEnhancerSlot(int index) { return enhancerSlots.get(index); }
    public IInventorySlot getReturnSlot() { return returnSlot; }
    @Override public int getStoredEssence(int channel) { return essences[channel]; }
    @Override public int getEssenceCapacity(int channel) { return getEssenceFluidCapacity(channel); }
    public int getForgeTier() { return validTier(forgeTier); }
    public boolean hasOutputBlocked() { return outputBlocked; }
    public boolean hasContextMismatch() { return contextMismatch; }
    /**
     * The key is built from the status name; OUTPUT_BLOCKED gives
     * gui.mekanism_magic.hephaestus.output_blocked.
     */
    public String getStatusKey() { return "gui.mekanism_magic.hephaestus." + status.name().toLowerCase(Locale.ROOT); }
    public boolean isCreativeMagic() { return upgradeComponent != null && upgradeComponent.getUpgrades(MagicUpgrades.creativeMagic()) > 0; }
    /**
     * The client cannot see receipts, so it uses the synced flag; the server derives the answer
     * from paidOutput and paidUpgradeTier.
     */
    public boolean hasPaidJob() {
        return level != null && level.isClientSide ? syncedPaid : !paidOutput.isEmpty() || paidUpgradeTier > 0;
    }
    public boolean hasPendingOutput() {
        return !pendingOutput.isEmpty() || pendingUpgradeTier > 0 || !pendingReturns.isEmpty();
    }
    /**
     * The server reports the running job's upgrade tier first, then a pending one, and 0 when
     * there is neither.
     */
    public int getUpgradeTargetTier() {
        return level != null && level.isClientSide ? syncedUpgradeTarget
                : paidUpgradeTier > 0 ? paidUpgradeTier : pendingUpgradeTier;
    }
    public int getPaidUpgradeTier() { return paidUpgradeTier; }
    public int getPendingUpgradeTier() { return pendingUpgradeTier; }
    public ItemStack getPaidOutput() { return paidOutput.copy(); }
    public String getPaidRecipeId() { return paidRecipe; }
    public String getPaidMagicCircleId() { return paidCircle; }

    /**
     * Returns null when no job is paid or when the stored id does not parse.
     */
    public ResourceLocation getActiveMagicCircleId() {
        return hasPaidJob() ? ResourceLocation.tryParse(paidCircle) : null;
    }

    public boolean isPaidJobPaused() {
        return level != null && level.isClientSide ? syncedPaused : hasPaidJob() && !getActive();
    }
    /**
     * The first entry is always the pendingOutput copy, even when it is empty, followed by copies
     * of the queued returns.
     */
    public List<ItemStack> getPendingOutputs() {
        List<ItemStack> result = new ArrayList<>();
        result.add(pendingOutput.copy());
        pendingReturns.forEach(stack -> result.add(stack.copy()));
        return List.copyOf(result);
    }

    /**
     * Tracks essence and capacity per channel, the tier and the status. The incoming status
     * ordinal is clamped so an out-of-range value cannot index past the enum.
     */
    @Override
    public void addContainerTrackers(MekanismContainer container) {
        super.addContainerTrackers(container);
        for (int channel = 0; channel < essences.length; channel++) {
            container.track(mekanism.common.inventory.container.sync.SyncableInt.create(essences, channel));
            container.track(mekanism.common.inventory.container.sync.SyncableInt.create(capacities, channel));
        }
        container.track(mekanism.common.inventory.container.sync.SyncableInt.create(() -> forgeTier, value -> forgeTier = value));
        container.track(mekanism.common.inventory.container.sync.SyncableInt.create(
                () -> status.ordinal(), value -> status = Status.values()[Math.max(0, Math.min(Status.values().length - 1, value))]));
        container.track(mekanism.common.inventory.container.sync.SyncableBoolean.create(
                this::hasPaidJob, value -> syncedPaid = value));
        container.track(mekanism.common.inventory.container.sync.SyncableBoolean.create(
                () -> outputBlocked, value -> outputBlocked = value));
        container.track(mekanism.common.inventory.container.sync.SyncableBoolean.create(
                () -> contextMismatch, value -> contextMismatch = value));
        container.track(mekanism.common.inventory.container.sync.SyncableInt.create(
                this::getUpgradeTargetTier, value -> syncedUpgradeTarget = Math.max(0, value)));
    }
    /**
     * Adds the paid, paused and circle state that clients need to render the job, reusing the
     * fields compared in finishForgeUpdate.
     */
    @Override public net.minecraft.nbt.CompoundTag getReducedUpdateTag(net.minecraft.core.HolderLookup.Provider registries) {
        net.minecraft.nbt.CompoundTag tag = super.getReducedUpdateTag(registries);
        tag.putBoolean("hephaestus_paid", hasPaidJob());
        tag.putBoolean("hephaestus_paused", isPaidJobPaused());
        tag.putString("hephaestus_circle", hasPaidJob() ? paidCircle : "");
        return tag;
    }
    /**
     * On the client this overwrites paidCircle with the synced value; an empty string means there
     * is no active circle.
     */
    @Override public void handleUpdateTag(net.minecraft.nbt.CompoundTag tag, net.minecraft.core.HolderLookup.Provider registries) {
        super.handleUpdateTag(tag, registries);
        syncedPaid = tag.getBoolean("hephaestus_paid");
        syncedPaused = tag.getBoolean("hephaestus_paused");
        paidCircle = tag.getString("hephaestus_circle");
    }

    /**
     * Saves the clamped tier and a copy of the essences; the receipt is written only while a job
     * is paid.
     */
    @Override protected void saveNativeMachineData(CompoundTag tag, HolderLookup.Provider registries) {
        CompoundTag data = new CompoundTag();
        data.putInt("internal_tier", getForgeTier());
        data.putIntArray("essences", essences.clone());
        data.put("pending_output", saveCountedItemStack(pendingOutput, registries));
        data.putInt("pending_upgrade_tier", pendingUpgradeTier);
        ListTag returns = new ListTag();
        pendingReturns.forEach(stack -> returns.add(saveCountedItemStack(stack, registries)));
        data.put("pending_returns", returns);
        if (hasPaidJob()) {
            CompoundTag paid = new CompoundTag();
            paid.put("output", saveCountedItemStack(paidOutput, registries));
            paid.putInt("upgrade_tier", paidUpgradeTier);
            paid.putInt("source_tier", paidSourceTier);
            if (migrateLegacyPaidContext) {
                paid.putBoolean("legacy_context", true);
            }
            paid.putInt("duration", paidDuration);
            paid.putString("context", paidContext);
            paid.putString("recipe", paidRecipe);
            paid.putString("magic_circle", paidCircle);
            ListTag enhancers = new ListTag();
            paidEnhancers.forEach(stack -> enhancers.add(saveCountedItemStack(stack, registries)));
            paid.put("enhancers", enhancers);
            data.put("paid_job", paid);
        }
        tag.put(STATE_TAG, data);
    }

    /**
     * Restores state and migrates older saves, then resets transient fields and caches so the
     * first server tick re-evaluates everything.
     */
    @Override protected void loadNativeMachineData(CompoundTag tag, HolderLookup.Provider registries) {
        CompoundTag data = tag.getCompound(STATE_TAG);
        // A save with no numeric tier is treated as legacy, so the tier is derived from core items
        // instead.
        migrateLegacyTier = !data.contains("internal_tier", Tag.TAG_ANY_NUMERIC);
        forgeTier = validTier(data.getInt("internal_tier"));
        if (migrateLegacyTier && legacyCoreSlot != null) {
            // Saves without a stored tier derive it from the legacy core.
            forgeTier = Math.max(forgeTier, legacyTier(legacyCoreSlot.getStack()));
        }
        // Missing channels load as 0 and negative values are clamped to 0.
        int[] savedEssences = data.getIntArray("essences");
        for (int channel = 0; channel < essences.length; channel++) {
            essences[channel] = channel < savedEssences.length ? Math.max(0, savedEssences[channel]) : 0;
        }
        pendingOutput = loadCountedItemStack(data.getCompound("pending_output"), registries);
        pendingUpgradeTier = data.getInt("pending_upgrade_tier");
        // Only tiers 2 to 5 can be upgrade targets; anything else is dropped.
        if (pendingUpgradeTier < 2 || pendingUpgradeTier > 5) {
            pendingUpgradeTier = 0;
        }
        pendingReturns.clear();
        for (Tag entry : data.getList("pending_returns", Tag.TAG_COMPOUND)) {
            ItemStack stack = loadCountedItemStack((CompoundTag) entry, registries);
            if (!stack.isEmpty()) {
                pendingReturns.add(stack);
            }
        }
        // An older field holding a completed core is returned to the player and, during migration,
        // can raise the tier.
        ItemStack legacyCompletedCore = loadCountedItemStack(data.getCompound("pending_core"), registries);
        if (!legacyCompletedCore.isEmpty()) {
            if (migrateLegacyTier) {
                forgeTier = Math.max(forgeTier, legacyTier(legacyCompletedCore));
            }
            enqueueReturn(legacyCompletedCore);
        }
        clearPaidJob();
        if (data.contains("paid_job", Tag.TAG_COMPOUND)) {
            CompoundTag paid = data.getCompound("paid_job");
            paidOutput = loadCountedItemStack(paid.getCompound("output"), registries);
            // A receipt without source_tier comes from an older save; its source tier comes from
            // the saved core, or from the current tier when the core has none.
            boolean legacyReceipt = !paid.contains("source_tier", Tag.TAG_ANY_NUMERIC);
            ItemStack legacyPaidCore = legacyReceipt
                    ? loadCountedItemStack(paid.getCompound("core"), registries) : ItemStack.EMPTY;
            int oldSourceTier = legacyTier(legacyPaidCore);
            paidSourceTier = legacyReceipt ? oldSourceTier > 0 ? oldSourceTier : getForgeTier()
                    : validTier(paid.getInt("source_tier"));
            if (legacyReceipt && migrateLegacyTier) {
                forgeTier = paidSourceTier;
            }
            paidUpgradeTier = paid.getInt("upgrade_tier");
            // Older upgrade receipts stored the upgraded core as the output; its tier becomes the
            // upgrade target, the item is dropped when that tier is valid, and the paid core is
            // queued for return.
            if (legacyReceipt && paid.getBoolean("core_upgrade")) {
                paidUpgradeTier = legacyTier(paidOutput);
                if (paidUpgradeTier >= 2 && paidUpgradeTier <= 5) {
                    paidOutput = ItemStack.EMPTY;
                }
                enqueueReturn(legacyPaidCore);
            }
            if (paidUpgradeTier < 2 || paidUpgradeTier > 5) {
                paidUpgradeTier = 0;
            }
            paidDuration = Math.max(1, paid.getInt("duration"));
            paidContext = paid.getString("context");
            paidRecipe = paid.getString("recipe");
            paidCircle = paid.getString("magic_circle");
            List<ItemStack> snapshots = new ArrayList<>();
            for (Tag entry : paid.getList("enhancers", Tag.TAG_COMPOUND)) {
                snapshots.add(loadCountedItemStack((CompoundTag) entry, registries));
            }
            paidEnhancers = List.copyOf(snapshots);
            // Legacy receipts and those flagged legacy_context get their context rebuilt on the
            // next server tick.
            migrateLegacyPaidContext = legacyReceipt || paid.getBoolean("legacy_context");
        }
        refreshForgeState();
        status = Status.IDLE;
        outputBlocked = false;
        contextMismatch = false;
        outputRetryTicks = 0;
        // Forces the catalog-change branch on the first tick after load, which also resets unpaid
        // progress.
        lastCatalogRevision = -1L;
        invalidatePaidContext();
        selector.invalidate();
    }

    /**
     * Status is synced by ordinal and turned into translation keys by name, so both the order and
     * the names matter.
     */
    private enum Status { IDLE, CONTEXT_CHANGED, NO_RECIPE, MISSING_ESSENCE, OUTPUT_BLOCKED, NO_ENERGY, PAID, UPGRADING }
}
