/*
 * Runs the Natural Offering machine, with main input in slot 0, start item in slot 19, output in
 * slot 16, bonus in slot 37 and wither roses in slot 20. Each server tick first drains any pending
 * results into the output slots at a fixed game-time interval, and starts no new work until both
 * are empty. Otherwise it matches a recipe from the main input and start item and spends energy on
 * each tick of progress. On completion it consumes the batch and one start item, then stores the
 * output and an optional black dye bonus as pending stacks. The pending stacks and their per-flush
 * unit are saved with the machine. It also plans external automation inputs when exactly one slot
 * arrangement fits.
 */
package com.example.mekanismmagic.integration.naturesaura;

import com.example.mekanismmagic.api.IMekanismMagicAutomation;
import com.example.mekanismmagic.api.RecipeItemDisplayState;
import com.example.mekanismmagic.blockentity.NativeMagicMachineBlockEntity;
import com.example.mekanismmagic.integration.common.recipe.MachineRecipeResult;

import java.util.List;
import java.util.Optional;

import mekanism.api.Action;
import mekanism.api.AutomationType;
import mekanism.api.IContentsListener;
import mekanism.api.inventory.IInventorySlot;
import mekanism.common.capabilities.holder.slot.InventorySlotHelper;
import mekanism.common.inventory.slot.BasicInventorySlot;
import mekanism.common.inventory.slot.InputInventorySlot;
import mekanism.common.inventory.slot.OutputInventorySlot;
import mekanism.common.tile.component.config.DataType;
import mekanism.common.util.MekanismUtils;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.ItemStackHandler;

/** Native Natural Offering machine. */
public final class OfferingProcessorBlockEntity extends NativeMagicMachineBlockEntity {

    public static final int WITHER_ROSE_SLOT = 20;
    /**
     * Minimum wither rose count in the rose slot for a completed batch to yield bonus dye.
     */
    public static final int WITHER_ROSES_FOR_BONUS = 36;
    public static final int BONUS_OUTPUT_SLOT = 37;
    /**
     * NBT keys for the pending stacks and the flush unit.
     */
    private static final String PENDING_OUTPUT = "offering_pending_output";
    private static final String PENDING_BONUS = "offering_pending_bonus";
    private static final String OUTPUT_UNIT = "offering_output_unit";

    private InputInventorySlot startItemSlot;
    private OutputInventorySlot bonusOutputSlot;
    private BasicInventorySlot witherRoseSlot;
    /**
     * Finished results not yet placed in a slot; while either is non-empty, no new recipe is
     * started.
     */
    private ItemStack pendingOutput = ItemStack.EMPTY;
    private ItemStack pendingBonus = ItemStack.EMPTY;
    /**
     * Upper bound on how many main output items one flush moves, taken from the recipe's
     * per-operation output count.
     */
    private int outputUnit = 1;

    public OfferingProcessorBlockEntity(BlockPos pos, BlockState state) {
        super(NaturesAuraRegistries.OFFERING_PROCESSOR_BLOCK.get().builtInRegistryHolder(), pos, state);
    }

    @Override
    protected void createMachineSlots(InventorySlotHelper builder, IContentsListener contentsListener) {
        // The logical indices 0 and 19 must match the working slot indices read by findRecipe.
        inputSlot = registerLogicalSlot(builder, 0, InputInventorySlot.at(
                stack -> OfferingRecipeBridge.isInput(level, stack), contentsListener, 46, 35));
        startItemSlot = registerLogicalSlot(builder, 19, InputInventorySlot.at(
                stack -> OfferingRecipeBridge.isStartItem(level, stack), contentsListener, 64, 35));
        outputSlot = registerLogicalSlot(builder, 16, OutputInventorySlot.at(contentsListener, 116, 35));
        bonusOutputSlot = registerLogicalSlot(builder, BONUS_OUTPUT_SLOT,
                OutputInventorySlot.at(contentsListener, 134, 53));
        // Mekanism's argument order here is can-extract, can-insert, then validator, so external
        // automation may insert but never pull roses out, and only wither roses are accepted.
        witherRoseSlot = registerLogicalSlot(builder, WITHER_ROSE_SLOT, BasicInventorySlot.at(
                (stack, automation) -> automation != AutomationType.EXTERNAL,
                (stack, automation) -> true,
                stack -> stack.is(Items.WITHER_ROSE), contentsListener, 82, 53));
        final var itemConfig = setupNativeItemIO(List.of(inputSlot, startItemSlot),
                List.of(outputSlot, bonusOutputSlot), List.of(witherRoseSlot));
        // The start item and wither rose slots are additionally listed under the EXTRA
        // side-configuration data type.
        addNativeItemSlotInfo(itemConfig, DataType.EXTRA, true, false,
                List.of(startItemSlot, witherRoseSlot));
    }

    @Override
    protected Optional<MachineRecipeResult> findRecipe(ItemStackHandler workingSlots) {
        // The batch size passed on is the full count of the main input stack, so the recipe is
        // scaled to everything in slot 0.
        return OfferingRecipeBridge
                .findRecipe(level, workingSlots.getStackInSlot(0), workingSlots.getStackInSlot(19))
                .flatMap(recipe -> OfferingRecipeBridge.toMachineRecipe(
                        recipe, workingSlots.getStackInSlot(0).getCount(), 0, 19));
    }

    @Override
    protected boolean onUpdateServer() {
        boolean markDirty = nativeBaseUpdate();
        clearNativeRecipeWarnings();
        if (level == null || !canFunction()) {
            return finishServerUpdate(markDirty, false);
        }
        // Pending results block new work. They are flushed only on game ticks that are multiples
        // of the output interval, and the machine reports active until they are gone.
        if (hasPendingOutput()) {
            if (level.getGameTime() % NatureAuraMachineConfig.OFFERING_OUTPUT_INTERVAL == 0L) {
                markDirty |= flushPendingOutput();
            }
            return finishServerUpdate(markDirty, hasPendingOutput());
        }

        // Needs both a main input and a start item, otherwise progress and the display are
        // cleared.
        if (!hasAnyRecipeInput() || startItemSlot.getStack().isEmpty()) {
            markDirty |= resetWork();
            return finishServerUpdate(markDirty, false);
        }
        final Optional<OfferingRecipeBridge.OfferingRecipeView> match = OfferingRecipeBridge
                .findRecipe(level, inputSlot.getStack(), startItemSlot.getStack());
        if (match.isEmpty()) {
            markDirty |= resetWork();
            setInputDoesntProduceOutputWarning(true);
            return finishServerUpdate(markDirty, false);
        }
        final var recipe = match.get();
        final var machineRecipe = OfferingRecipeBridge.toMachineRecipe(
                recipe, inputSlot.getCount(), 0, 19);
        if (machineRecipe.isEmpty()) {
            markDirty |= resetWork();
            setInputDoesntProduceOutputWarning(true);
            return finishServerUpdate(markDirty, false);
        }
        final var active = machineRecipe.get();
        // Including the batch input count means that adding or removing main input items changes
        // the signature and restarts progress at 0.
        final String signature = recipe.id() + "|" + recipe.signature() + "|"
                + active.inputs().getFirst().count();
        if (!signature.equals(activeRecipe)) {
            progress = 0;
            activeRecipe = signature;
            markDirty = true;
        }
        // Recomputed every tick so that upgrade changes take effect at once, and never below 1 so
        // that progress can complete.
        progressRequired = Math.max(1, MekanismUtils.getTicks(this, NatureAuraMachineConfig.OFFERING_TRIGGER_INTERVAL));
        final long energyPerTick = energyUsagePerTick(active);
        // Without enough energy the tick makes no progress and the machine reports inactive, but
        // the progress already made is kept.
        if (!hasEnergyForRecipe(active, energyPerTick)) {
            setNotEnoughEnergyWarning(true);
            return finishServerUpdate(markDirty, false);
        }
        markDirty |= updateWorkDisplay(recipe);
        // Energy is drawn only after every check has passed, so a stalled tick costs nothing.
        energyContainer.extract(energyPerTick, Action.EXECUTE, AutomationType.INTERNAL);
        progress++;
        if (progress >= progressRequired) {
            final ItemStack output = active.output().copy();
            // Bonus dye only when 36 or more wither roses are present, giving 4 to 8 black dye.
            final ItemStack bonus = hasWitherRoseBonus()
                    ? new ItemStack(Items.BLACK_DYE,
                    OfferingBatchPolicy.witherRoseBonus(level.random.nextInt(5)))
                    : ItemStack.EMPTY;
            final int consumed = active.inputs().getFirst().count();
            pendingOutput = output;
            pendingBonus = bonus;
            // For example, a batch output of 12 from a recipe yielding 4 per operation is then
            // flushed 4 at a time over three intervals.
            outputUnit = recipe.output().getCount();
            inputSlot.shrinkStack(consumed, Action.EXECUTE);
            // The start item is spent once per batch, however many operations the batch contains.
            startItemSlot.shrinkStack(1, Action.EXECUTE);
            progress = 0;
            activeRecipe = "";
            setChanged();
            markDirty = true;
        }
        return finishServerUpdate(markDirty, true);
    }

    private boolean updateWorkDisplay(OfferingRecipeBridge.OfferingRecipeView recipe) {
        return mekanismMagicRecipeItemDisplay().update(List.of(
                new RecipeItemDisplayState.Entry(0,
                        RecipeItemDisplayState.displayCopy(inputSlot.getStack()),
                        RecipeItemDisplayState.displayCopy(recipe.output())),
                new RecipeItemDisplayState.Entry(1,
                        RecipeItemDisplayState.displayCopy(startItemSlot.getStack()),
                        ItemStack.EMPTY)));
    }

    /**
     * Moves at most one stack per call. The main output goes first, and the bonus is attempted
     * only once the main output is fully drained, so a blocked output slot also holds back the
     * bonus.
     */
    private boolean flushPendingOutput() {
        if (!pendingOutput.isEmpty()) {
            final int moved = insertPending(outputSlot, pendingOutput, outputUnit);
            if (moved > 0) {
                pendingOutput.shrink(moved);
                setChanged();
                return true;
            }
            return false;
        }
        if (!pendingBonus.isEmpty()) {
            final int moved = insertPending(bonusOutputSlot, pendingBonus, 1);
            if (moved > 0) {
                pendingBonus.shrink(moved);
                setChanged();
                return true;
            }
        }
        return false;
    }

    /**
     * Returns 0 when the slot holds a different item or components. Otherwise it moves the
     * smallest of the pending count, the limit (at least 1) and the free room. For example, with
     * 12 pending, a limit of 4 and 62 of a 64-stack already in the slot, it moves 2. The slot is
     * rewritten from the pending stack with the combined count.
     */
    private static int insertPending(IInventorySlot slot, ItemStack pending, int perTickLimit) {
        final ItemStack existing = slot.getStack();
        if (!existing.isEmpty() && !ItemStack.isSameItemSameComponents(existing, pending)) {
            return 0;
        }
        final int moved = Math.min(Math.min(pending.getCount(), Math.max(1, perTickLimit)),
                Math.max(0, pending.getMaxStackSize() - existing.getCount()));
        if (moved > 0) {
            slot.setStack(pending.copyWithCount(existing.getCount() + moved));
        }
        return moved;
    }

    /**
     * Reports a change when progress or the active recipe was set, or when clearing the item
     * display changed it, so the caller knows to mark the block dirty.
     */
    private boolean resetWork() {
        final boolean changed = progress != 0 || !activeRecipe.isEmpty();
        progress = 0;
        progressRequired = 1;
        activeRecipe = "";
        return mekanismMagicRecipeItemDisplay().clear() || changed;
    }

    public boolean hasPendingOutput() {
        return !pendingOutput.isEmpty() || !pendingBonus.isEmpty();
    }

    @Override
    public boolean mekanismMagicSupportsPatternAutomation() {
        return false;
    }

    /**
     * Works only when the available stacks compact to one or two distinct parts. With one part,
     * the same item supplies the start item (1) and the main input (the rest). With two parts, the
     * start part must be exactly 1 and the other part is the whole main input. Every ordering is
     * tried.
     */
    @Override
    public Optional<List<IMekanismMagicAutomation.ItemInputGroup>> mekanismMagicPlanExternalItemInputs(
            List<IMekanismMagicAutomation.PatternStack> available,
            List<IMekanismMagicAutomation.PatternStack> requested) {
        final var compacted = ExternalNaturePatternInputs.compact(available);
        if (level == null || compacted.isEmpty() || compacted.get().size() > 2 || inputSlot == null
                || startItemSlot == null) {
            return Optional.empty();
        }

        List<IMekanismMagicAutomation.ItemInputGroup> selected = null;
        final var parts = compacted.get();
        for (int mainIndex = 0; mainIndex < parts.size(); mainIndex++) {
            for (int startIndex = 0; startIndex < parts.size(); startIndex++) {
                final var mainPart = parts.get(mainIndex);
                final var startPart = parts.get(startIndex);
                // When one part plays both roles, one unit is set aside as the start item; for
                // example, 9 of a single item gives a main input of 8.
                final long requiredMain = mainPart.amount() - (mainIndex == startIndex ? 1L : 0L);
                // Skips same-index pairs when there are two parts, cross pairs when there is one,
                // empty or int-overflowing main counts, and start parts whose amount is not 1. For
                // example, with A×8 and B×1, only main A with start B survives.
                if ((mainIndex == startIndex && parts.size() != 1)
                        || (mainIndex != startIndex && parts.size() != 2)
                        || requiredMain <= 0L
                        || requiredMain > Integer.MAX_VALUE
                        || mainIndex != startIndex && startPart.amount() != 1L) {
                    continue;
                }
                final var mainCandidate = mainPart.stack().copyWithCount((int) requiredMain);
                final var startCandidate = startPart.stack();
                final var recipe = OfferingRecipeBridge
                        .findRecipe(level, mainCandidate, startCandidate);
                if (recipe.isEmpty()) {
                    continue;
                }
                final var machineRecipe = OfferingRecipeBridge.toMachineRecipe(
                        recipe.get(), (int) requiredMain, 0, 19);
                // The conversion must consume exactly the planned main count as one input and
                // yield the single requested output, or the plan would leave items behind or
                // produce something else.
                if (machineRecipe.isEmpty()
                        || machineRecipe.get().inputs().size() != 1
                        || machineRecipe.get().inputs().getFirst().count() != requiredMain
                        || !ExternalNaturePatternInputs.matchesSingleOutput(
                                requested, machineRecipe.get().output())) {
                    continue;
                }
                final var candidate = List.of(
                        new IMekanismMagicAutomation.ItemInputGroup(
                                List.of(new IMekanismMagicAutomation.PatternStack(startCandidate, 1L)),
                                List.of(startItemSlot)),
                        new IMekanismMagicAutomation.ItemInputGroup(
                                List.of(new IMekanismMagicAutomation.PatternStack(
                                        mainCandidate, requiredMain)),
                                List.of(inputSlot)));
                // More than one valid arrangement is ambiguous, so no plan is offered.
                if (selected != null) {
                    return Optional.empty();
                }
                selected = candidate;
            }
        }
        // Empty when no arrangement matched.
        return Optional.ofNullable(selected);
    }

    public boolean hasMissingFlowerRing() {
        return false;
    }

    public boolean hasWitherRoseBonus() {
        // Null-checked because the slot exists only after createMachineSlots has run.
        return witherRoseSlot != null
                && witherRoseSlot.getStack().is(Items.WITHER_ROSE)
                && witherRoseSlot.getCount() >= WITHER_ROSES_FOR_BONUS;
    }

    public IInventorySlot getWitherRoseSlot() {
        return witherRoseSlot;
    }

    public ItemStack getStartItemStack() {
        return startItemSlot == null ? ItemStack.EMPTY : startItemSlot.getStack();
    }

    public IInventorySlot getBonusOutputSlot() {
        return bonusOutputSlot;
    }

    public List<ItemStack> getPendingOutputs() {
        // Returns copies, so callers cannot change the pending stacks through the returned list.
        return List.of(pendingOutput.copy(), pendingBonus.copy());
    }

    @Override
    public boolean mekanismMagicIsBusy() {
        // Pending results count as busy, so automation treats the machine as occupied until they
        // are flushed.
        return super.mekanismMagicIsBusy() || hasPendingOutput();
    }

    @Override
    protected boolean hasAnyRecipeInput() {
        return inputSlot != null && !inputSlot.getStack().isEmpty();
    }

    @Override
    protected int baseEnergyPerTick() {
        return NatureAuraMachineConfig.OFFERING_BASE_ENERGY_PER_TICK;
    }

    @Override
    protected int energySlotX() {
        return 28;
    }

    @Override
    protected int energySlotY() {
        return 53;
    }

    @Override
    protected void saveNativeMachineData(CompoundTag tag, HolderLookup.Provider provider) {
        super.saveNativeMachineData(tag, provider);
        tag.put(PENDING_OUTPUT, saveCountedItemStack(pendingOutput, provider));
        tag.put(PENDING_BONUS, saveCountedItemStack(pendingBonus, provider));
        tag.putInt(OUTPUT_UNIT, outputUnit);
    }

    @Override
    protected void loadNativeMachineData(CompoundTag tag, HolderLookup.Provider provider) {
        super.loadNativeMachineData(tag, provider);
        pendingOutput = loadCountedItemStack(tag.getCompound(PENDING_OUTPUT), provider);
        pendingBonus = loadCountedItemStack(tag.getCompound(PENDING_BONUS), provider);
        // An absent tag reads as 0, so this clamps to at least 1 and keeps the flush limit
        // positive.
        outputUnit = Math.max(1, tag.getInt(OUTPUT_UNIT));
    }
}
