/*
 * Runs a two-input smelting machine on the server tick. Each tick it picks a recipe from the
 * current catalog snapshot using both inputs, the active fire kind and an enhancer, and charges
 * energy per tick. When a craft finishes, the inputs shrink and the assembled result is held as a
 * pending output. That output is pushed into the output slot on timed retries, and no new work
 * starts until it clears. Residue rolls build up per residue id until a type reaches its required
 * amount and becomes a pending residue output. Experience builds up and is paid to a nearby player
 * in capped claims.
 */
package com.example.mekanismmagic.integration.forbiddenarcanus;

import com.example.mekanismmagic.api.IMekanismMagicAutomation;
import com.example.mekanismmagic.api.RecipeItemDisplayState;
import com.example.mekanismmagic.blockentity.NativeMagicMachineBlockEntity;
import com.example.mekanismmagic.integration.common.recipe.MachineRecipeResult;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import mekanism.api.Action;
import mekanism.api.AutomationType;
import mekanism.api.IContentsListener;
import mekanism.api.inventory.IInventorySlot;
import mekanism.common.capabilities.holder.slot.InventorySlotHelper;
import mekanism.common.inventory.container.MekanismContainer;
import mekanism.common.inventory.container.sync.SyncableBoolean;
import mekanism.common.inventory.container.sync.SyncableDouble;
import mekanism.common.inventory.container.sync.SyncableInt;
import mekanism.common.inventory.slot.BasicInventorySlot;
import mekanism.common.inventory.slot.InputInventorySlot;
import mekanism.common.inventory.slot.OutputInventorySlot;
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
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.items.ItemStackHandler;

public final class ClibanoProcessorBlockEntity extends NativeMagicMachineBlockEntity {
    /**
     * Base cost per working tick; it goes through MekanismUtils.getEnergyPerTick before each
     * energy check and extraction, and baseEnergyPerTick reports it.
     */
    public static final int BASE_ENERGY_PER_TICK = 50;
    public static final long ENERGY_CAPACITY = 1_000_000L;
    /**
     * Logical slot indices passed to registerLogicalSlot; the two inputs use 0 and 1 and the main
     * output uses 16.
     */
    public static final int FIRE_SLOT = 10;
    public static final int ENHANCER_SLOT = 11;
    public static final int RESIDUE_OUTPUT_SLOT = 17;
    /**
     * canStartOutput refuses any recipe that can roll residue once the summed residue counts reach
     * this total.
     */
    public static final int RESIDUE_CAPACITY = 64;
    /**
     * Upper bound on the experience paid out by one takeExperience call.
     */
    public static final int MAX_EXPERIENCE_PER_CLAIM = 10_000;
    /**
     * canStartOutput refuses a recipe whose experience would lift storedExperience past this
     * ceiling.
     */
    private static final double EXPERIENCE_CAPACITY = 1_000_000_000.0D;
    /**
     * Ticks to wait between attempts to move pending outputs into full output slots.
     */
    private static final int OUTPUT_RETRY_TICKS = 5;
    /**
     * NBT key under which saveNativeMachineData nests all of this machine's own state, read back
     * by loadNativeMachineData.
     */
    static final String STATE_TAG = "clibano_machine";

    private InputInventorySlot secondInputSlot;
    private BasicInventorySlot fireSlot;
    private BasicInventorySlot enhancerSlot;
    private OutputInventorySlot residueOutputSlot;
    /**
     * Caches the last selection; it is invalidated after each craft, on a catalog revision change
     * and on load, so it never outlives the inputs or recipes it was built from.
     */
    private final ClibanoRecipeSelector selector = new ClibanoRecipeSelector();
    /**
     * Residue counts per residue id; insertion order decides which type queueCombinedResidue
     * converts first when several are ready.
     */
    private final Map<ResourceLocation, Integer> residues = new LinkedHashMap<>();

    /**
     * Assembled result waiting for room in the output slot; while this or the residue stack is
     * non-empty, no recipe runs.
     */
    private ItemStack pendingOutput = ItemStack.EMPTY;
    private ItemStack pendingResidueOutput = ItemStack.EMPTY;
    /**
     * Fire kind locked in while soulTicks is positive; it returns to FIRE when the burn runs out
     * or on load without a burn.
     */
    private ForbiddenArcanusRecipeCatalog.FireType fireType = ForbiddenArcanusRecipeCatalog.FireType.FIRE;
    /**
     * Remaining burn ticks, counted down once per server tick; soulDuration keeps the full length
     * the burn started with.
     */
    private int soulTicks;
    private int soulDuration;
    private double storedExperience;
    /**
     * Client-side residue total filled by the container tracker; getStoredResidueCount returns it
     * when the level is client side.
     */
    private int syncedResidueCount;
    private boolean outputBlocked;
    /**
     * Countdown to the next flush attempt; 0 means the next tick with pending output tries at
     * once.
     */
    private int outputRetryTicks;
    /**
     * -1 means no revision has been seen yet, so the first tick after construction or load records
     * the revision without resetting work.
     */
    private long lastCatalogRevision = -1L;

    public ClibanoProcessorBlockEntity(BlockPos pos, BlockState state) {
        super(
                ForbiddenArcanusRegistries.CLIBANO_PROCESSOR_BLOCK.get().builtInRegistryHolder(),
                pos,
                state
        );
    }

    /**
     * The input validators accept any stack off the server, since isClibanoInput can only ask the
     * catalog through a ServerLevel.
     */
    @Override
    protected void createMachineSlots(InventorySlotHelper helper, IContentsListener listener) {
        this.inputSlot = registerLogicalSlot(helper, 0, InputInventorySlot.at(
                this::isClibanoInput, listener, 46, 35));
        this.secondInputSlot = registerLogicalSlot(helper, 1, InputInventorySlot.at(
                this::isClibanoInput, listener, 64, 35));
        // The first predicate turns away EXTERNAL automation and the second allows every access;
        // the validator admits only stacks whose fire type is something other than plain FIRE.
        this.fireSlot = registerLogicalSlot(helper, FIRE_SLOT, BasicInventorySlot.at(
                (stack, automation) -> automation != AutomationType.EXTERNAL,
                (stack, automation) -> true,
                stack -> ForbiddenArcanus261Bridge.fireType(stack) != ForbiddenArcanusRecipeCatalog.FireType.FIRE,
                listener,
                46,
                63
        ));
        // The enhancer check needs registry access, so while level is null no stack is valid for
        // this slot.
        this.enhancerSlot = registerLogicalSlot(helper, ENHANCER_SLOT, BasicInventorySlot.at(
                (stack, automation) -> automation != AutomationType.EXTERNAL,
                (stack, automation) -> true,
                stack -> this.level != null
                        && ForbiddenArcanus261Bridge.isEnhancerItem(this.level.registryAccess(), stack),
                listener,
                64,
                63
        ));
        this.outputSlot = registerLogicalSlot(helper, 16, OutputInventorySlot.at(listener, 116, 35));
        this.residueOutputSlot = registerLogicalSlot(helper, RESIDUE_OUTPUT_SLOT,
                OutputInventorySlot.at(listener, 134, 63));
        // Both outputs are first registered together, then each gets its own data type (OUTPUT_1
        // for results, OUTPUT_2 for residue), so sides can be set to eject one output but not the
        // other.
        ConfigInfo config = setupNativeItemIO(
                List.of(inputSlot, secondInputSlot),
                List.of(outputSlot, residueOutputSlot),
                List.of(fireSlot, enhancerSlot)
        );
        addNativeItemSlotInfo(config, DataType.OUTPUT_1, false, true, List.of(outputSlot));
        addNativeItemSlotInfo(config, DataType.OUTPUT_2, false, true, List.of(residueOutputSlot));
    }

    /**
     * On the server this asks the recipe catalog whether the stack is used by any recipe; without
     * a ServerLevel it accepts everything.
     */
    private boolean isClibanoInput(ItemStack stack) {
        return this.level instanceof ServerLevel server
                ? ForbiddenArcanusRecipeCatalog.isClibanoIngredient(server.getServer(), stack)
                : true;
    }

    @Override
    protected boolean onUpdateServer() {
        boolean changed = nativeBaseUpdate();
        clearNativeRecipeWarnings();
        // Recomputed from scratch each tick; only the pending-output branch and the output-room
        // checks below set it.
        this.outputBlocked = false;
        if (!(this.level instanceof ServerLevel server)) {
            return finishServerUpdate(changed, false);
        }

        boolean fireExpired = false;
        // The burn counts down before the canFunction check, so a lit fire keeps burning even
        // while the machine cannot work.
        if (this.soulTicks > 0) {
            this.soulTicks--;
            changed = true;
            // When the burn ends, progress is dropped because cooking time and recipe match depend
            // on the fire. fireExpired forces FIRE for the rest of this tick, so the fire slot
            // cannot relight a burn in the same tick.
            if (this.soulTicks == 0) {
                this.fireType = ForbiddenArcanusRecipeCatalog.FireType.FIRE;
                fireExpired = true;
                changed |= resetWork();
            }
            setChanged();
        }
        ForbiddenArcanusRecipeCatalog.Snapshot catalog = ForbiddenArcanusRecipeCatalog.snapshot(server.getServer());
        // A new revision means the recipe set behind the cached selection and active signature may
        // differ, so both are discarded.
        if (this.lastCatalogRevision >= 0L && this.lastCatalogRevision != catalog.revision()) {
            changed |= resetWork();
            this.selector.invalidate();
        }
        this.lastCatalogRevision = catalog.revision();

        // Finished results wait here until the output slots have room again.
        if (hasPendingOutput()) {
            // Post-decrement timing: after a failed flush the counter is set to 5, then ticks see
            // 5, 4, 3, 2, 1 (no try) and 0 (try), so retries happen every sixth tick.
            if (this.outputRetryTicks-- <= 0) {
                changed |= flushPendingOutputs();
                this.outputRetryTicks = hasPendingOutput() ? OUTPUT_RETRY_TICKS : 0;
            }
            this.outputBlocked = hasPendingOutput();
            // The machine reports activity only when both pending stacks are gone and the next
            // recipe could start at once.
            return finishServerUpdate(
                    changed,
                    !this.outputBlocked && canContinueAfterOutputDrain(server, catalog, fireExpired)
            );
        }
        // A newly queued residue ends this tick; the next tick's pending-output branch flushes it
        // before any recipe runs.
        if (queueCombinedResidue(catalog)) {
            return finishServerUpdate(true, false);
        }
        if (!canFunction()) {
            return finishServerUpdate(changed, false);
        }

        // Fire priority: the lit burn, else FIRE right after expiry, else the kind of the item in
        // the fire slot, which is not consumed until lighting below.
        ForbiddenArcanusRecipeCatalog.FireType candidateFire = this.soulTicks > 0
                ? this.fireType : fireExpired ? ForbiddenArcanusRecipeCatalog.FireType.FIRE
                : ForbiddenArcanus261Bridge.fireType(this.fireSlot.getStack());
        Optional<ClibanoRecipeSelector.Selection> selected = this.selector.select(
                server,
                this.inputSlot.getStack(),
                this.secondInputSlot.getStack(),
                candidateFire,
                this.enhancerSlot.getStack(),
                this.fireSlot.getStack()
        );
        // The "no output" warning is shown only when some input is present, so an empty machine
        // just idles.
        if (selected.isEmpty()) {
            changed |= resetWork();
            setInputDoesntProduceOutputWarning(
                    !inputSlot.isEmpty() || !secondInputSlot.isEmpty()
            );
            return finishServerUpdate(changed, false);
        }
        ClibanoRecipeSelector.Selection selection = selected.get();
        ForbiddenArcanusRecipeCatalog.ClibanoRecipeView recipe = selection.view();
        // Progress is kept while the same recipe signature stays selected and restarts from zero
        // when it changes.
        if (!selection.signature().equals(this.activeRecipe)) {
            this.activeRecipe = selection.signature();
            this.progress = 0;
            changed = true;
        }
        // Recomputed each tick from the cooking time for the chosen fire, with a floor of 1. A
        // recipe of 0 ticks still takes one tick, so progress cannot finish before it starts.
        this.progressRequired = Math.max(1, MekanismUtils.getTicks(this, recipe.cookingTimes().forFire(candidateFire)));

        // Output room is checked before energy, so a full output slot or experience store does not
        // drain power.
        if (!canStartOutput(recipe, candidateFire, catalog)) {
            this.outputBlocked = true;
            return finishServerUpdate(changed, false);
        }
        // Energy is checked here but taken only after a burn is lit, so a tick that cannot light
        // its fire costs nothing.
        long energy = MekanismUtils.getEnergyPerTick(this, BASE_ENERGY_PER_TICK);
        if (this.energyContainer == null || this.energyContainer.getEnergy() < energy) {
            setNotEnoughEnergyWarning(true);
            return finishServerUpdate(changed, false);
        }
        // A soul fire is lit by consuming one fire item; its burn time comes from the enhancer.
        if (this.soulTicks == 0 && candidateFire != ForbiddenArcanusRecipeCatalog.FireType.FIRE) {
            int duration = ForbiddenArcanus261Bridge.soulDuration(server.registryAccess(), this.enhancerSlot.getStack());
            if (duration <= 0 || this.fireSlot.isEmpty()
                    || ForbiddenArcanus261Bridge.fireType(this.fireSlot.getStack()) != candidateFire) {
                return finishServerUpdate(changed, false);
            }
            this.soulDuration = duration;
            this.soulTicks = duration;
            this.fireType = candidateFire;
            this.fireSlot.shrinkStack(1, Action.EXECUTE);
            changed = true;
        }

        // The display pairs the stack in the recipe's first input slot with the recipe's output;
        // it is cleared again by resetWork.
        changed |= mekanismMagicRecipeItemDisplay().update(List.of(new RecipeItemDisplayState.Entry(
                0,
                RecipeItemDisplayState.displayCopy(getInputSlot(selection.firstInputSlot()).getStack()),
                RecipeItemDisplayState.displayCopy(recipe.output())
        )));
        this.energyContainer.extract(energy, Action.EXECUTE, AutomationType.INTERNAL);
        this.progress++;
        changed = true;
        // Not finished yet; the tick still counts as active.
        if (this.progress < this.progressRequired) {
            return finishServerUpdate(changed, true);
        }
        // Inputs, enhancer or output room may have changed during the cook, so the match is
        // checked again with the lit fire type before anything is consumed.
        if (!this.selector.stillMatches(
                server,
                selection,
                this.inputSlot.getStack(),
                this.secondInputSlot.getStack(),
                this.fireType,
                this.enhancerSlot.getStack()
        ) || !canStartOutput(recipe, this.fireType, catalog)) {
            changed |= resetWork();
            return finishServerUpdate(changed, false);
        }
        ItemStack first = getInputSlot(selection.firstInputSlot()).getStack();
        // A negative second slot index marks a single-input recipe.
        ItemStack second = selection.secondInputSlot() < 0 ? ItemStack.EMPTY : getInputSlot(selection.secondInputSlot()).getStack();
        Optional<ItemStack> assembled = ForbiddenArcanusRecipeCatalog.assembleClibano(
                server, selection.id(), first, second, this.fireType, this.enhancerSlot.getStack());
        // Assembly failure resets progress without touching the inputs.
        if (assembled.isEmpty() || assembled.get().isEmpty()) {
            changed |= resetWork();
            return finishServerUpdate(changed, false);
        }
        // A copy is held because flushPendingOutputs shrinks pendingOutput in place as it moves
        // items.
        this.pendingOutput = assembled.get().copy();
        if (recipe.canProduceResidue(this.fireType)) {
            ForbiddenArcanusRecipeCatalog.ResidueChanceView chance = recipe.residue().orElseThrow();
            // One roll per craft. With a chance of 0.25, about one craft in four adds 1 to that
            // residue type's count.
            if (server.random.nextDouble() < chance.chance()) {
                this.residues.merge(chance.type(), 1, Integer::sum);
            }
        }
        // The ceiling was already enforced by canStartOutput, so this addition stays within
        // EXPERIENCE_CAPACITY.
        this.storedExperience += recipe.experience();
        // If a residue stack is already pending this does nothing, and the counts wait for a later
        // tick.
        queueCombinedResidue(catalog);
        // Inputs are consumed only after the result is queued, using the per-slot amounts the
        // selection reported.
        getInputSlot(selection.firstInputSlot()).shrinkStack(selection.firstAmount(), Action.EXECUTE);
        if (selection.secondInputSlot() >= 0) {
            getInputSlot(selection.secondInputSlot()).shrinkStack(selection.secondAmount(), Action.EXECUTE);
        }
        // A retry counter of 0 makes the next tick try the flush at once. The selector is
        // invalidated because the input stacks just changed.
        this.progress = 0;
        this.activeRecipe = "";
        this.outputRetryTicks = 0;
        this.selector.invalidate();
        setChanged();
        return finishServerUpdate(true, true);
    }

    /**
     * Repeats the start checks of onUpdateServer without changing progress or fuel, to decide
     * whether the machine should stay active once outputs drain. It also refreshes outputBlocked
     * from the next recipe's output room.
     */
    private boolean canContinueAfterOutputDrain(
            ServerLevel server,
            ForbiddenArcanusRecipeCatalog.Snapshot catalog,
            boolean fireExpired
    ) {
        if (!getActive() || !canFunction() || !hasAnyRecipeInput() || this.energyContainer == null
                || this.energyContainer.getEnergy() < MekanismUtils.getEnergyPerTick(this, BASE_ENERGY_PER_TICK)) {
            return false;
        }
        ForbiddenArcanusRecipeCatalog.FireType nextFire = this.soulTicks > 0
                ? this.fireType : fireExpired ? ForbiddenArcanusRecipeCatalog.FireType.FIRE
                : ForbiddenArcanus261Bridge.fireType(this.fireSlot.getStack());
        Optional<ClibanoRecipeSelector.Selection> next = this.selector.select(
                server,
                this.inputSlot.getStack(),
                this.secondInputSlot.getStack(),
                nextFire,
                this.enhancerSlot.getStack(),
                this.fireSlot.getStack()
        );
        if (next.isEmpty()) {
            return false;
        }
        this.outputBlocked = !canStartOutput(next.get().view(), nextFire, catalog);
        // A non-FIRE fire counts as usable if a burn is active or the enhancer would give a
        // positive burn length.
        return !this.outputBlocked
                && (nextFire == ForbiddenArcanusRecipeCatalog.FireType.FIRE || this.soulTicks > 0
                || ForbiddenArcanus261Bridge.soulDuration(server.registryAccess(), this.enhancerSlot.getStack()) > 0);
    }

    /**
     * Checks room for one craft: experience must be finite, non-negative and within the ceiling,
     * and the main output must fit. Example: stored 999,999,999.5 plus 1.0 exceeds 1,000,000,000,
     * so the recipe is refused.
     */
    private boolean canStartOutput(
            ForbiddenArcanusRecipeCatalog.ClibanoRecipeView recipe,
            ForbiddenArcanusRecipeCatalog.FireType fire,
            ForbiddenArcanusRecipeCatalog.Snapshot catalog
    ) {
        double experience = recipe.experience();
        if (!Double.isFinite(experience) || experience < 0.0D
                || this.storedExperience + experience > EXPERIENCE_CAPACITY
                || !canFit(this.outputSlot, recipe.output())) {
            return false;
        }
        // Writing the test as !(chance > 0) also treats a NaN chance as zero, so such recipes skip
        // the residue checks.
        if (!recipe.canProduceResidue(fire) || !(recipe.residue().orElseThrow().chance() > 0.0D)) {
            return true;
        }
        if (getStoredResidueCount() >= RESIDUE_CAPACITY) {
            return false;
        }
        // A residue id missing from the catalog does not block crafting; only a known definition's
        // output must fit.
        ForbiddenArcanusRecipeCatalog.ResidueView definition = catalog.residuesById()
                .get(recipe.residue().orElseThrow().type());
        return definition == null || canFit(this.residueOutputSlot, definition.output());
    }

    // Turns the first residue type that reached its required amount into a pending output.
    private boolean queueCombinedResidue(ForbiddenArcanusRecipeCatalog.Snapshot catalog) {
        if (!this.pendingResidueOutput.isEmpty()) {
            return false;
        }
        // Ids with no definition, a required amount of zero or less, too few counts or an empty
        // output are skipped.
        for (Map.Entry<ResourceLocation, Integer> entry : this.residues.entrySet()) {
            ForbiddenArcanusRecipeCatalog.ResidueView definition = catalog.residuesById().get(entry.getKey());
            if (definition == null || definition.requiredAmount() <= 0
                    || entry.getValue() < definition.requiredAmount() || definition.output().isEmpty()) {
                continue;
            }
            this.pendingResidueOutput = definition.output();
            // Example: a count of 7 with a required amount of 4 queues one output and leaves 3 for
            // later.
            entry.setValue(entry.getValue() - definition.requiredAmount());
            setChanged();
            return true;
        }
        return false;
    }

    /**
     * Moves as much of each pending stack as fits and leaves the rest pending; returns whether
     * anything moved.
     */
    private boolean flushPendingOutputs() {
        boolean changed = false;
        if (!this.pendingOutput.isEmpty()) {
            int moved = insertPending(this.outputSlot, this.pendingOutput);
            this.pendingOutput.shrink(moved);
            changed |= moved > 0;
        }
        if (!this.pendingResidueOutput.isEmpty()) {
            int moved = insertPending(this.residueOutputSlot, this.pendingResidueOutput);
            this.pendingResidueOutput.shrink(moved);
            changed |= moved > 0;
        }
        if (changed) {
            setChanged();
        }
        return changed;
    }

    /**
     * A whole result fits if it is empty, the slot is empty, or it stacks with the current item
     * within the smaller of the max stack size and the slot limit. The long sum avoids int
     * overflow.
     */
    private static boolean canFit(IInventorySlot slot, ItemStack result) {
        ItemStack current = slot.getStack();
        return result.isEmpty()
                || current.isEmpty()
                || ItemStack.isSameItemSameComponents(current, result)
                && (long) current.getCount() + result.getCount()
                <= Math.min(current.getMaxStackSize(), slot.getLimit(current));
    }

    /**
     * Example: the slot holds 60 of the same item with a limit of 64 and 10 are pending; 4 move,
     * the slot holds 64 and 6 stay pending.
     */
    private static int insertPending(IInventorySlot slot, ItemStack pending) {
        ItemStack current = slot.getStack();
        if (!current.isEmpty() && !ItemStack.isSameItemSameComponents(current, pending)) {
            return 0;
        }
        int moved = Math.min(
                pending.getCount(),
                Math.max(0, Math.min(slot.getLimit(pending), pending.getMaxStackSize()) - current.getCount())
        );
        if (moved > 0) {
            slot.setStack(pending.copyWithCount(current.getCount() + moved));
        }
        return moved;
    }

    /**
     * Reports a change if progress or an active recipe was set, or if clearing the display changed
     * anything.
     */
    private boolean resetWork() {
        boolean changed = this.progress != 0 || !this.activeRecipe.isEmpty();
        this.progress = 0;
        this.progressRequired = 1;
        this.activeRecipe = "";
        return mekanismMagicRecipeItemDisplay().clear() || changed;
    }

    /**
     * This machine picks recipes itself in onUpdateServer through the selector, so this inventory
     * lookup reports none.
     */
    @Override
    protected Optional<MachineRecipeResult> findRecipe(ItemStackHandler inventory) {
        return Optional.empty();
    }

    @Override
    protected int baseEnergyPerTick() {
        return BASE_ENERGY_PER_TICK;
    }

    @Override
    protected int energySlotX() {
        return 28;
    }

    @Override
    protected int energySlotY() {
        return 63;
    }

    @Override
    public boolean mekanismMagicSupportsPatternAutomation() {
        return false;
    }

    /**
     * Plans only into an idle, empty machine. One key of 1 tries the first slot and then the
     * second; one key of 2 puts one item in each slot. Two keys of 1 each try both orders. Every
     * other shape is refused.
     */
    @Override
    public Optional<List<IMekanismMagicAutomation.ItemInputGroup>> mekanismMagicPlanExternalItemInputs(
            List<IMekanismMagicAutomation.PatternStack> inputs,
            List<IMekanismMagicAutomation.PatternStack> outputs
    ) {
        if (!(this.level instanceof ServerLevel server) || hasPendingOutput()
                || !this.inputSlot.isEmpty() || !this.secondInputSlot.isEmpty()) {
            return Optional.empty();
        }
        Optional<List<IMekanismMagicAutomation.PatternStack>> normalized = ForbiddenExternalPatternInputs.normalize(inputs);
        if (normalized.isEmpty()) {
            return Optional.empty();
        }
        List<IMekanismMagicAutomation.PatternStack> keys = normalized.get();
        if (keys.size() == 1) {
            IMekanismMagicAutomation.PatternStack key = keys.getFirst();
            if (key.amount() == 1) {
                Optional<List<IMekanismMagicAutomation.ItemInputGroup>> first = planClibanoCandidate(
                        server, key.stack(), ItemStack.EMPTY, outputs);
                return first.isPresent()
                        ? first : planClibanoCandidate(server, ItemStack.EMPTY, key.stack(), outputs);
            }
            if (key.amount() == 2) {
                return planClibanoCandidate(server, key.stack(), key.stack(), outputs);
            }
            return Optional.empty();
        }
        if (keys.size() != 2 || keys.get(0).amount() != 1 || keys.get(1).amount() != 1) {
            return Optional.empty();
        }
        Optional<List<IMekanismMagicAutomation.ItemInputGroup>> first = planClibanoCandidate(
                server, keys.get(0).stack(), keys.get(1).stack(), outputs);
        return first.isPresent()
                ? first : planClibanoCandidate(server, keys.get(1).stack(), keys.get(0).stack(), outputs);
    }

    /**
     * A fresh selector is used so this trial lookup leaves the machine's cached selection
     * untouched.
     */
    private Optional<List<IMekanismMagicAutomation.ItemInputGroup>> planClibanoCandidate(
            ServerLevel server,
            ItemStack first,
            ItemStack second,
            List<IMekanismMagicAutomation.PatternStack> outputs
    ) {
        // Unlike the tick path, there is no expiry case here: the active burn or the fire slot
        // decides.
        ForbiddenArcanusRecipeCatalog.FireType candidateFire = this.soulTicks > 0
                ? this.fireType : ForbiddenArcanus261Bridge.fireType(this.fireSlot.getStack());
        Optional<ClibanoRecipeSelector.Selection> selected = new ClibanoRecipeSelector().select(
                server,
                first,
                second,
                candidateFire,
                this.enhancerSlot.getStack(),
                this.fireSlot.getStack()
        );
        if (selected.isEmpty()) {
            return Optional.empty();
        }
        ClibanoRecipeSelector.Selection selection = selected.get();
        // Adds up how many items the selection takes from each slot; the plan is accepted only if
        // that equals exactly one per occupied slot.
        int firstUsed = (selection.firstInputSlot() == 0 ? selection.firstAmount() : 0)
                + (selection.secondInputSlot() == 0 ? selection.secondAmount() : 0);
        int secondUsed = (selection.firstInputSlot() == 1 ? selection.firstAmount() : 0)
                + (selection.secondInputSlot() == 1 ? selection.secondAmount() : 0);
        if (firstUsed != first.getCount() || secondUsed != second.getCount()) {
            return Optional.empty();
        }
        // Reorders the trial stacks into recipe order so assembly sees them as the recipe expects.
        ItemStack recipeFirst = selection.firstInputSlot() == 0 ? first : second;
        ItemStack recipeSecond = selection.secondInputSlot() < 0
                ? ItemStack.EMPTY : selection.secondInputSlot() == 0 ? first : second;
        Optional<ItemStack> assembled = ForbiddenArcanusRecipeCatalog.assembleClibano(
                server, selection.id(), recipeFirst, recipeSecond, candidateFire, this.enhancerSlot.getStack());
        // The assembled item must match the pattern's primary output, and there must be room for
        // the output, residue and experience.
        if (assembled.isEmpty() || !ForbiddenExternalPatternInputs.matchesPrimaryOutput(outputs, assembled.get())
                || !canStartOutput(selection.view(), candidateFire,
                ForbiddenArcanusRecipeCatalog.snapshot(server.getServer()))
                || !canFit(this.outputSlot, assembled.get())) {
            return Optional.empty();
        }
        // Each planned group places a single item into one fixed input slot.
        List<IMekanismMagicAutomation.ItemInputGroup> groups = new ArrayList<>(2);
        if (!first.isEmpty()) {
            groups.add(new IMekanismMagicAutomation.ItemInputGroup(
                    List.of(new IMekanismMagicAutomation.PatternStack(first, 1L)), List.of(inputSlot)));
        }
        if (!second.isEmpty()) {
            groups.add(new IMekanismMagicAutomation.ItemInputGroup(
                    List.of(new IMekanismMagicAutomation.PatternStack(second, 1L)), List.of(secondInputSlot)));
        }
        return Optional.of(List.copyOf(groups));
    }

    @Override
    public boolean mekanismMagicIsBusy() {
        // Pending outputs keep the machine busy even when the base class sees no work.
        return super.mekanismMagicIsBusy() || hasPendingOutput();
    }

    public IInventorySlot getInputSlot(int index) {
        // Only the two recipe inputs are reachable by index; selection slot indices are 0 or 1
        // here.
        if (index < 0 || index > 1) {
            throw new IllegalArgumentException("Clibano input slot must be 0 or 1");
        }
        return index == 0 ? this.inputSlot : this.secondInputSlot;
    }

    public IInventorySlot getFireSlot() {
        return this.fireSlot;
    }

    public IInventorySlot getEnhancerSlot() {
        return this.enhancerSlot;
    }

    public IInventorySlot getResidueOutputSlot() {
        return this.residueOutputSlot;
    }

    public ForbiddenArcanusRecipeCatalog.FireType getFireType() {
        return this.fireType;
    }

    public int getSoulTicks() {
        return this.soulTicks;
    }

    public int getSoulDuration() {
        return this.soulDuration;
    }

    public double getStoredExperience() {
        return this.storedExperience;
    }

    /**
     * Returns a copy, so callers cannot change the live counts.
     */
    public Map<ResourceLocation, Integer> getResidueCounts() {
        return Map.copyOf(this.residues);
    }

    public int getStoredResidueCount() {
        // Clients read the synced total; the server sums as long and clamps to Integer.MAX_VALUE
        // so large counts cannot wrap negative.
        return this.level != null && this.level.isClientSide ? this.syncedResidueCount
                : (int) Math.min(Integer.MAX_VALUE, this.residues.values().stream().mapToLong(Integer::longValue).sum());
    }

    public boolean hasPendingOutput() {
        return !this.pendingOutput.isEmpty() || !this.pendingResidueOutput.isEmpty();
    }

    public List<ItemStack> getPendingOutputs() {
        // Always two entries, main then residue; either may be an empty stack.
        return List.of(this.pendingOutput.copy(), this.pendingResidueOutput.copy());
    }

    public boolean hasOutputBlocked() {
        return this.outputBlocked;
    }

    public int takeExperience(ServerPlayer player) {
        // Pays out only on the server to a player in the same level within 8 blocks (squared
        // distance 64) of the block centre, while experience is stored.
        if (!(this.level instanceof ServerLevel server) || player.level() != this.level || this.isRemoved()
                || player.distanceToSqr(Vec3.atCenterOf(this.worldPosition)) > 64.0D
                || this.storedExperience <= 0.0D) {
            return 0;
        }
        double claimed = Math.min(MAX_EXPERIENCE_PER_CLAIM, this.storedExperience);
        this.storedExperience -= claimed;
        setChanged();
        // Fractional experience is rounded randomly. A claim of 3.25 awards 3 orbs' worth, plus 1
        // more with a 25% chance.
        int amount = (int) Math.floor(claimed);
        double fraction = claimed - amount;
        if (fraction > 0.0D && server.random.nextDouble() < fraction) {
            amount++;
        }
        if (amount > 0) {
            ExperienceOrb.award(server, player.position(), amount);
        }
        return amount;
    }

    @Override
    public void addContainerTrackers(MekanismContainer container) {
        super.addContainerTrackers(container);
        // The fire type syncs as its ordinal, clamped to the enum's range on receipt, so a bad
        // value cannot index out of bounds.
        container.track(SyncableInt.create(
                () -> this.fireType.ordinal(),
                value -> this.fireType = ForbiddenArcanusRecipeCatalog.FireType.values()[
                        Math.max(0, Math.min(ForbiddenArcanusRecipeCatalog.FireType.values().length - 1, value))]
        ));
        // Received counts and experience are clamped to zero or more.
        container.track(SyncableInt.create(() -> this.soulTicks, value -> this.soulTicks = Math.max(0, value)));
        container.track(SyncableInt.create(() -> this.soulDuration, value -> this.soulDuration = Math.max(0, value)));
        // The server sends its summed count, and the client stores it in syncedResidueCount
        // instead of its own map.
        container.track(SyncableInt.create(
                this::getStoredResidueCount,
                value -> this.syncedResidueCount = Math.max(0, value)
        ));
        container.track(SyncableDouble.create(
                () -> this.storedExperience,
                value -> this.storedExperience = Math.max(0.0D, value)
        ));
        container.track(SyncableBoolean.create(() -> this.outputBlocked, value -> this.outputBlocked = value));
    }

    @Override
    protected void saveNativeMachineData(CompoundTag tag, HolderLookup.Provider registries) {
        CompoundTag data = new CompoundTag();
        data.put("pending_output", saveCountedItemStack(this.pendingOutput, registries));
        data.put("pending_residue_output", saveCountedItemStack(this.pendingResidueOutput, registries));
        data.putDouble("experience", this.storedExperience);
        data.putString("fire_type", this.fireType.name());
        data.putInt("soul_ticks", this.soulTicks);
        data.putInt("soul_duration", this.soulDuration);
        ListTag list = new ListTag();
        // Types with a count of zero or less are left out of the saved list.
        this.residues.forEach((id, count) -> {
            if (count > 0) {
                CompoundTag residue = new CompoundTag();
                residue.putString("id", id.toString());
                residue.putInt("count", count);
                list.add(residue);
            }
        });
        data.put("residues", list);
        tag.put(STATE_TAG, data);
    }

    @Override
    protected void loadNativeMachineData(CompoundTag tag, HolderLookup.Provider registries) {
        // Missing keys read as empty or zero, so a tag without this compound loads as an idle
        // machine.
        CompoundTag data = tag.getCompound(STATE_TAG);
        this.pendingOutput = loadCountedItemStack(data.getCompound("pending_output"), registries);
        this.pendingResidueOutput = loadCountedItemStack(data.getCompound("pending_residue_output"), registries);
        double experience = data.getDouble("experience");
        // Experience that is NaN, infinite or negative loads as 0.
        this.storedExperience = Double.isFinite(experience) ? Math.max(0.0D, experience) : 0.0D;
        this.soulTicks = Math.max(0, data.getInt("soul_ticks"));
        // soulDuration is raised to at least soulTicks so the remaining burn never exceeds its
        // full length.
        this.soulDuration = Math.max(this.soulTicks, data.getInt("soul_duration"));
        try {
            // The saved fire name is used only while a burn remains; an unknown name falls back to
            // FIRE.
            this.fireType = this.soulTicks > 0
                    ? ForbiddenArcanusRecipeCatalog.FireType.valueOf(data.getString("fire_type"))
                    : ForbiddenArcanusRecipeCatalog.FireType.FIRE;
        } catch (IllegalArgumentException malformedFire) {
            this.fireType = ForbiddenArcanusRecipeCatalog.FireType.FIRE;
        }
        // A FIRE result clears the burn count, so a burn never runs with plain fire.
        if (this.fireType == ForbiddenArcanusRecipeCatalog.FireType.FIRE) {
            this.soulTicks = 0;
        }
        this.residues.clear();
        for (Tag entry : data.getList("residues", Tag.TAG_COMPOUND)) {
            CompoundTag residue = (CompoundTag) entry;
            ResourceLocation id = ResourceLocation.tryParse(residue.getString("id"));
            int count = Math.max(0, residue.getInt("count"));
            if (id != null && count > 0) {
                // Duplicate ids are summed, clamped to Integer.MAX_VALUE to avoid overflow.
                this.residues.merge(id, count, (first, second) -> (int) Math.min(Integer.MAX_VALUE, (long) first + second));
            }
        }
        // Transient state restarts: flushes are tried at once, and the first tick records the
        // catalog revision without resetting the loaded progress.
        this.outputRetryTicks = 0;
        this.outputBlocked = false;
        this.lastCatalogRevision = -1L;
        this.selector.invalidate();
    }
}
