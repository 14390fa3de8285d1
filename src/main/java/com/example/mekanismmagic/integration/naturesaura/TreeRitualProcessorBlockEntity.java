/*
 * Runs a tree ritual recipe as a powered machine. Material slots, a sapling slot and a gold powder
 * slot feed a cached recipe lookup, and each server tick advances progress while energy, gold
 * powder and output room allow. On completion the inputs are consumed and the result is held as a
 * pending output. Later ticks insert that output into the output slot, and no new work starts
 * until it is placed. A separate planner maps an external pattern onto the three input groups only
 * when exactly one combination fits. The pending output and a legacy setup tag persist through
 * save and load, and three status flags are synced to the open container.
 */
package com.example.mekanismmagic.integration.naturesaura;

import com.example.mekanismmagic.api.IMekanismMagicAutomation;
import com.example.mekanismmagic.api.RecipeItemDisplayState;
import com.example.mekanismmagic.blockentity.NativeMagicMachineBlockEntity;
import com.example.mekanismmagic.integration.common.recipe.BoundedSlotMatcher;
import com.example.mekanismmagic.integration.common.recipe.InputUse;
import com.example.mekanismmagic.integration.common.recipe.MachineRecipeResult;

import de.ellpeck.naturesaura.blocks.ModBlocks;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import mekanism.api.Action;
import mekanism.api.AutomationType;
import mekanism.api.IContentsListener;
import mekanism.api.inventory.IInventorySlot;
import mekanism.common.capabilities.holder.slot.InventorySlotHelper;
import mekanism.common.inventory.container.MekanismContainer;
import mekanism.common.inventory.container.sync.SyncableBoolean;
import mekanism.common.inventory.slot.InputInventorySlot;
import mekanism.common.inventory.slot.OutputInventorySlot;
import mekanism.common.tile.component.config.DataType;
import mekanism.common.util.MekanismUtils;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.ItemStackHandler;

public final class TreeRitualProcessorBlockEntity extends NativeMagicMachineBlockEntity {

    /**
     * Logical slot indices for the sapling and the gold powder; findRecipe reads the same indices
     * from the item handler, and the output slot is registered at index 16.
     */
    public static final int SAPLING_SLOT = 19;
    public static final int GOLD_POWDER_SLOT = 20;

    /**
     * NBT keys written by saveNativeMachineData and read back by loadNativeMachineData.
     */
    private static final String PENDING_OUTPUT = "tree_ritual_pending_output";
    private static final String LEGACY_SETUP = "tree_ritual_legacy_external_setup";

    private List<IInventorySlot> materialSlots;
    private InputInventorySlot saplingSlot;
    private InputInventorySlot goldPowderSlot;
    /**
     * Result of a finished operation not yet placed in the output slot; while it is non-empty no
     * new operation starts.
     */
    private ItemStack pendingOutput = ItemStack.EMPTY;
    /**
     * Setup tag kept through save and load, changed only by migration; this class reads nothing
     * from it but whether it is empty.
     */
    private CompoundTag legacyExternalSetup = new CompoundTag();
    private boolean missingGoldPowder;
    private boolean outputBlocked;
    /**
     * Re-entrancy guard held for the duration of onUpdateServer.
     */
    private boolean updating;
    /**
     * Ticks to skip before the next attempt to insert pendingOutput; 0 means the next tick tries.
     */
    private int outputRetry;
    /**
     * Recipe-manager version and input copies that cachedMatch was computed from; Long.MIN_VALUE
     * forces a lookup on first use.
     */
    private long cachedVersion = Long.MIN_VALUE;
    private List<ItemStack> cachedInputs = List.of();
    private TreeRitualRecipeBridge.Match cachedMatch;
    /**
     * Client-side copy of hasLegacyExternalSetup, written by the container tracker.
     */
    private boolean syncedLegacySetup;

    public TreeRitualProcessorBlockEntity(BlockPos pos, BlockState state) {
        super(NaturesAuraRegistries.TREE_RITUAL_PROCESSOR_BLOCK.get().builtInRegistryHolder(), pos, state);
    }

    @Override
    protected void createMachineSlots(InventorySlotHelper helper, IContentsListener listener) {
        materialSlots = new ArrayList<>();
        for (int i = 0; i < TreeRitualRecipeBridge.MATERIAL_SLOTS; i++) {
            // Materials fill a grid four slots wide with an 18-pixel pitch, so slot 5 sits in
            // column 1, row 1. The filter asks the recipe bridge whether the stack is a material
            // for any recipe.
            var slot = registerLogicalSlot(helper, i, InputInventorySlot.at(
                    stack -> TreeRitualRecipeBridge.isMaterial(level, stack),
                    listener, NatureAuraScreenLayout.TREE_MATERIAL_X + (i % 4) * 18,
                    NatureAuraScreenLayout.TREE_MATERIAL_Y + (i / 4) * 18));
            materialSlots.add(slot);
            // The first material slot also serves as the inherited inputSlot.
            if (i == 0) {
                inputSlot = slot;
            }
        }
        saplingSlot = registerLogicalSlot(helper, SAPLING_SLOT, InputInventorySlot.at(
                stack -> TreeRitualRecipeBridge.isSapling(level, stack), listener, NatureAuraScreenLayout.TREE_SAPLING_X, 35));
        goldPowderSlot = registerLogicalSlot(helper, GOLD_POWDER_SLOT, InputInventorySlot.at(
                stack -> stack.is(ModBlocks.GOLD_POWDER.asItem()), listener, NatureAuraScreenLayout.TREE_GOLD_X, 35));
        outputSlot = registerLogicalSlot(helper, 16,
                OutputInventorySlot.at(listener, NatureAuraScreenLayout.TREE_OUTPUT_X, NatureAuraScreenLayout.TREE_OUTPUT_Y));

        // Input order is materials, then sapling, then gold powder; the sapling and gold slots are
        // also listed under the extra data type.
        List<IInventorySlot> inputs = new ArrayList<>(materialSlots);
        inputs.add(saplingSlot);
        inputs.add(goldPowderSlot);
        var config = setupNativeItemIO(inputs, List.of(outputSlot), List.of());
        addNativeItemSlotInfo(config, DataType.EXTRA, true, false, List.of(saplingSlot, goldPowderSlot));
    }

    @Override
    protected Optional<MachineRecipeResult> findRecipe(ItemStackHandler inventory) {
        // Gold powder is checked before any recipe scan, so a short stack yields no recipe
        // whatever the materials are.
        ItemStack gold = inventory.getStackInSlot(GOLD_POWDER_SLOT);
        if (!hasGoldPowder(gold)) {
            return Optional.empty();
        }
        List<ItemStack> materials = new ArrayList<>();
        for (int i = 0; i < TreeRitualRecipeBridge.MATERIAL_SLOTS; i++) {
            materials.add(inventory.getStackInSlot(i));
        }
        return TreeRitualRecipeBridge.findRecipe(level, materials, inventory.getStackInSlot(SAPLING_SLOT))
                .map(TreeRitualRecipeBridge.Match::machineRecipe);
    }

    @Override
    public Optional<List<IMekanismMagicAutomation.ItemInputGroup>> mekanismMagicPlanExternalItemInputs(
            List<IMekanismMagicAutomation.PatternStack> inputs,
            List<IMekanismMagicAutomation.PatternStack> outputs) {
        // Compacts the pattern into distinct stacks with amounts; a failed compaction, a missing
        // level or slots not yet created give no plan.
        Optional<List<IMekanismMagicAutomation.PatternStack>> compacted =
                ExternalNaturePatternInputs.compact(inputs);
        if (level == null || compacted.isEmpty() || saplingSlot == null || goldPowderSlot == null
                || materialSlots == null) {
            return Optional.empty();
        }
        List<IMekanismMagicAutomation.PatternStack> items = compacted.get();

        // A plan is only returned when exactly one recipe/sapling/gold combination fits the pattern.
        List<IMekanismMagicAutomation.ItemInputGroup> selected = null;
        // Every pair of sapling index and gold index is tried for each recipe whose single output
        // matches the pattern.
        for (TreeRitualRecipeBridge.TreeRitualRecipeView recipe
                : TreeRitualRecipeBridge.scan(level.getRecipeManager())) {
            if (!ExternalNaturePatternInputs.matchesSingleOutput(outputs, recipe.output())) {
                continue;
            }
            for (int saplingIndex = 0; saplingIndex < items.size(); saplingIndex++) {
                if (!recipe.sapling().test(items.get(saplingIndex).stack())) {
                    continue;
                }
                for (int goldIndex = 0; goldIndex < items.size(); goldIndex++) {
                    if (!items.get(goldIndex).stack().is(ModBlocks.GOLD_POWDER.asItem())) {
                        continue;
                    }
                    // One sapling and 16 gold powder are taken out; the rest must be the recipe's materials.
                    int[] remaining = new int[items.size()];
                    long materialCount = 0L;
                    for (int index = 0; index < items.size(); index++) {
                        remaining[index] = (int) items.get(index).amount();
                        materialCount += remaining[index];
                    }
                    remaining[saplingIndex]--;
                    remaining[goldIndex] -= TreeRitualRecipeBridge.GOLD_POWDER_PER_OPERATION;
                    // Removes the sapling and the gold units from the total. For example, sapling
                    // x1, gold x16, stone x2 and dirt x1 total 20 and leave 3, which must equal
                    // the ingredient count because each ingredient takes one unit.
                    materialCount -= 17L;
                    // A negative remainder means the chosen stack is too small for its role.
                    if (remaining[saplingIndex] < 0 || remaining[goldIndex] < 0
                            || materialCount != recipe.ingredients().size()) {
                        continue;
                    }

                    // compatible[i][j] records whether ingredient i accepts stack j; an empty
                    // result from BoundedSlotMatcher means no assignment of ingredients to the
                    // remaining units was found.
                    boolean[][] compatible =
                            new boolean[recipe.ingredients().size()][items.size()];
                    for (int ingredient = 0; ingredient < recipe.ingredients().size(); ingredient++) {
                        for (int index = 0; index < items.size(); index++) {
                            compatible[ingredient][index] = recipe.ingredients().get(ingredient)
                                    .test(items.get(index).stack());
                        }
                    }
                    if (BoundedSlotMatcher.match(compatible, remaining).isEmpty()) {
                        continue;
                    }

                    // Whatever is left after removing the sapling and gold becomes the material
                    // group, routed to the material slots.
                    List<IMekanismMagicAutomation.PatternStack> materials = new ArrayList<>();
                    for (int index = 0; index < items.size(); index++) {
                        if (remaining[index] > 0) {
                            materials.add(new IMekanismMagicAutomation.PatternStack(
                                    items.get(index).stack(), remaining[index]));
                        }
                    }
                    List<IMekanismMagicAutomation.ItemInputGroup> candidate = List.of(
                            new IMekanismMagicAutomation.ItemInputGroup(List.of(
                                    new IMekanismMagicAutomation.PatternStack(items.get(saplingIndex).stack(), 1L)),
                                    List.of(saplingSlot)),
                            new IMekanismMagicAutomation.ItemInputGroup(List.of(
                                    new IMekanismMagicAutomation.PatternStack(items.get(goldIndex).stack(), TreeRitualRecipeBridge.GOLD_POWDER_PER_OPERATION)),
                                    List.of(goldPowderSlot)),
                            new IMekanismMagicAutomation.ItemInputGroup(materials, materialSlots));
                    // A second fitting combination makes the plan ambiguous, so nothing is
                    // returned; this includes the same recipe matched through a different sapling
                    // or gold stack.
                    if (selected != null) {
                        return Optional.empty();
                    }
                    selected = candidate;
                }
            }
        }
        return Optional.ofNullable(selected);
    }

    @Override
    protected boolean onUpdateServer() {
        // A nested call arriving while an update runs returns false instead of running the ritual
        // logic twice; the finally block clears the flag even if the update throws.
        if (updating) {
            return false;
        }
        updating = true;
        try {
            return updateRitualServer();
        } finally {
            updating = false;
        }
    }

    private boolean updateRitualServer() {
        boolean changed = nativeBaseUpdate();
        // Warnings and both flags are reset at the start of each tick, so they only reflect what
        // this tick finds.
        clearNativeRecipeWarnings();
        missingGoldPowder = false;
        outputBlocked = false;
        // Stops before any inventory or energy change unless this block entity is still the one
        // loaded at its position.
        if (!(level instanceof ServerLevel serverLevel) || !isLive(serverLevel)) {
            return finishServerUpdate(changed, false);
        }

        // A pending result takes priority, and nothing else runs until it is fully inserted.
        if (hasPendingOutput()) {
            // Insertion is tried when the countdown reaches zero, then every sixth tick while
            // something is left. A copy is inserted so the stored stack can be compared with the
            // remainder, and any difference means part went in.
            if (outputRetry-- <= 0) {
                ItemStack remainder = outputSlot.insertItem(
                        pendingOutput.copy(), Action.EXECUTE, AutomationType.INTERNAL);
                if (!ItemStack.matches(remainder, pendingOutput)) {
                    pendingOutput = remainder;
                    setChanged();
                    changed = true;
                }
                outputRetry = hasPendingOutput() ? 5 : 0;
            }
            outputBlocked = hasPendingOutput();
            return finishServerUpdate(changed, false);
        }
        if (!canFunction()) {
            return finishServerUpdate(changed, false);
        }

        // selectRecipe may return a cached match; a null match drops progress and raises the
        // warning only when some recipe input is present.
        var match = selectRecipe();
        if (match == null) {
            changed |= resetWork();
            setInputDoesntProduceOutputWarning(hasAnyRecipeInput());
            return finishServerUpdate(changed, false);
        }
        // The key includes the signature, so a recipe that keeps its id but changes its contents
        // still restarts progress.
        String key = match.recipe().id() + "|" + match.recipe().signature();
        if (!key.equals(activeRecipe)) {
            activeRecipe = key;
            progress = 0;
            changed = true;
        }
        var recipe = match.machineRecipe();
        // Recomputed every tick, so if upgrades shorten the duration below the current progress,
        // the operation completes at once.
        progressRequired = Math.max(1, MekanismUtils.getTicks(this, recipe.duration()));
        missingGoldPowder = !hasGoldPowder(goldPowderSlot.getStack());
        outputBlocked = !fitsOutput(recipe.output());
        if (missingGoldPowder || outputBlocked) {
            return finishServerUpdate(changed, false);
        }
        long energyPerTick = energyUsagePerTick(recipe);
        // Energy is drawn and progress advanced only below the requirement; once progress is full,
        // ticks just retry completion without drawing energy.
        if (progress < progressRequired) {
            if (!hasEnergyForRecipe(recipe, energyPerTick)) {
                setNotEnoughEnergyWarning(true);
                return finishServerUpdate(changed, false);
            }
            changed |= mekanismMagicRecipeItemDisplay().update(List.of(
                    new RecipeItemDisplayState.Entry(0,
                            RecipeItemDisplayState.displayCopy(saplingSlot.getStack()),
                            RecipeItemDisplayState.displayCopy(recipe.output()))));
            energyContainer.extract(energyPerTick, Action.EXECUTE, AutomationType.INTERNAL);
            progress++;
            changed = true;
        }
        if (progress >= progressRequired) {
            // Inputs are checked again right before they are consumed. If they no longer give the
            // same slot uses, progress stays full and completion is retried each tick.
            if (inputsStillMatch(match) && isLive(serverLevel) && canFunction()) {
                for (InputUse use : match.inputs()) {
                    materialSlots.get(use.slot()).shrinkStack(use.count(), Action.EXECUTE);
                }
                saplingSlot.shrinkStack(1, Action.EXECUTE);
                goldPowderSlot.shrinkStack(TreeRitualRecipeBridge.GOLD_POWDER_PER_OPERATION, Action.EXECUTE);
                // The result goes to pendingOutput rather than straight into the slot. Setting
                // outputRetry to 0 makes the next tick try the insert, and clearing cachedInputs
                // forces a fresh lookup.
                pendingOutput = recipe.output().copy();
                progress = 0;
                activeRecipe = "";
                cachedInputs = List.of();
                outputRetry = 0;
                setChanged();
                changed = true;
            }
        }
        return finishServerUpdate(changed, true);
    }

    private TreeRitualRecipeBridge.Match selectRecipe() {
        // Builds the cache key from the material stacks in slot order with the sapling last; gold
        // powder is not part of the key and is checked separately.
        List<ItemStack> current = new ArrayList<>(materialSlots.size() + 1);
        for (IInventorySlot slot : materialSlots) {
            current.add(slot.getStack());
        }
        current.add(saplingSlot.getStack());

        // Reuse the previous lookup while neither the recipes nor the inputs have changed.
        long version = NatureAuraRecipeScanner.version(level.getRecipeManager());
        boolean unchanged = version == cachedVersion && current.size() == cachedInputs.size();
        for (int i = 0; unchanged && i < current.size(); i++) {
            unchanged = ItemStack.matches(current.get(i), cachedInputs.get(i));
        }
        if (!unchanged) {
            cachedVersion = version;
            // Copies are stored so later changes to the live stacks cannot alter the cached key.
            cachedInputs = current.stream().map(ItemStack::copy).toList();
            cachedMatch = TreeRitualRecipeBridge.findRecipe(level, current.subList(0, materialSlots.size()),
                            current.getLast())
                    .orElse(null);
        }
        return cachedMatch;
    }

    /**
     * True only when the recipe set is unchanged, gold suffices and a rematch against the current
     * slots yields exactly the same slot uses, so the shrink counts hit the intended slots.
     */
    private boolean inputsStillMatch(TreeRitualRecipeBridge.Match expected) {
        return cachedVersion == NatureAuraRecipeScanner.version(level.getRecipeManager())
                && hasGoldPowder(goldPowderSlot.getStack())
                && expected.recipe().matchMaterials(
                materialSlots.stream().map(IInventorySlot::getStack).toList(),
                saplingSlot.getStack()).filter(expected.inputs()::equals).isPresent();
    }

    /**
     * Needs the gold powder item in at least the per-operation amount; a smaller stack counts as
     * missing.
     */
    private static boolean hasGoldPowder(ItemStack stack) {
        return stack.is(ModBlocks.GOLD_POWDER.asItem()) && stack.getCount() >= TreeRitualRecipeBridge.GOLD_POWDER_PER_OPERATION;
    }

    /**
     * The long sum avoids overflow. The limit is the smaller of the max stack size and the slot
     * limit, so 60 of the same item plus a result of 8 with a max of 64 does not fit. An empty
     * result never fits.
     */
    private boolean fitsOutput(ItemStack result) {
        ItemStack current = outputSlot.getStack();
        return !result.isEmpty() && (current.isEmpty()
                || ItemStack.isSameItemSameComponents(current, result))
                && (long) current.getCount() + result.getCount()
                <= Math.min(result.getMaxStackSize(), outputSlot.getLimit(result));
    }

    /**
     * Requires the same level, a block entity that is not removed, a loaded chunk, and this exact
     * object at the position.
     */
    private boolean isLive(ServerLevel serverLevel) {
        return level == serverLevel && !isRemoved() && serverLevel.hasChunkAt(worldPosition)
                && serverLevel.getBlockEntity(worldPosition) == this;
    }

    /**
     * clear() is evaluated first, so the display is always cleared; the method returns true if the
     * display or the progress state changed.
     */
    private boolean resetWork() {
        boolean changed = progress != 0 || !activeRecipe.isEmpty();
        progress = 0;
        progressRequired = 1;
        activeRecipe = "";
        return mekanismMagicRecipeItemDisplay().clear() || changed;
    }

    /**
     * Four blocks in the direction opposite the machine's facing.
     */
    public BlockPos getRitualCenter() {
        return worldPosition.relative(getDirection().getOpposite(), 4);
    }

    public List<IInventorySlot> getMaterialSlots() {
        // Returns an immutable copy, so callers cannot change the list of slots.
        return List.copyOf(materialSlots);
    }

    public ItemStack getSaplingStack() {
        return saplingSlot.getStack();
    }

    public IInventorySlot getSaplingSlot() {
        return saplingSlot;
    }

    public IInventorySlot getGoldPowderSlot() {
        return goldPowderSlot;
    }

    public ItemStack getGoldPowderStack() {
        return goldPowderSlot.getStack();
    }

    public boolean hasMissingGoldPowder() {
        return missingGoldPowder;
    }

    /**
     * Reports the same flag as hasMissingGoldPowder.
     */
    public boolean hasMissingRitual() {
        return missingGoldPowder;
    }

    public boolean isWaitingForTree() {
        return false;
    }

    public boolean hasOutputBlocked() {
        return outputBlocked;
    }

    /**
     * Always holds one element, which is an empty stack when nothing is pending.
     */
    public List<ItemStack> getPendingOutputs() {
        return List.of(pendingOutput.copy());
    }

    public boolean hasPendingOutput() {
        return !pendingOutput.isEmpty();
    }

    /**
     * On the client the synced value is used; otherwise the result is whether the saved setup tag
     * is non-empty.
     */
    public boolean hasLegacyExternalSetup() {
        return level != null && level.isClientSide ? syncedLegacySetup : !legacyExternalSetup.isEmpty();
    }

    @Override
    public boolean mekanismMagicIsBusy() {
        // A pending output counts as busy even when no recipe is running.
        return super.mekanismMagicIsBusy() || hasPendingOutput();
    }

    @Override
    public boolean mekanismMagicSupportsPatternAutomation() {
        return false;
    }

    @Override
    protected int baseEnergyPerTick() {
        return NatureAuraMachineConfig.TREE_RITUAL_BASE_ENERGY_PER_TICK;
    }

    @Override
    protected int energySlotX() {
        return 108;
    }

    @Override
    protected int energySlotY() {
        return 71;
    }

    @Override
    public void addContainerTrackers(MekanismContainer container) {
        super.addContainerTrackers(container);
        // Each tracker reads through a getter and writes the field on the receiving side; the
        // third writes syncedLegacySetup, which the client-side getter reads.
        container.track(SyncableBoolean.create(this::hasMissingGoldPowder, value -> missingGoldPowder = value));
        container.track(SyncableBoolean.create(this::hasOutputBlocked, value -> outputBlocked = value));
        container.track(SyncableBoolean.create(this::hasLegacyExternalSetup, value -> syncedLegacySetup = value));
    }

    @Override
    protected void saveNativeMachineData(CompoundTag tag, HolderLookup.Provider registries) {
        // The pending output is written even when empty; the legacy tag is written only when
        // present.
        tag.put(PENDING_OUTPUT, saveCountedItemStack(pendingOutput, registries));
        if (!legacyExternalSetup.isEmpty()) {
            tag.put(LEGACY_SETUP, legacyExternalSetup.copy());
        }
    }

    @Override
    protected void loadNativeMachineData(CompoundTag tag, HolderLookup.Provider registries) {
        pendingOutput = loadCountedItemStack(tag.getCompound(PENDING_OUTPUT), registries);
        legacyExternalSetup = tag.getCompound(LEGACY_SETUP).copy();
        // Older saves kept the planted-tree state at the top level; carry it over into the legacy setup tag.
        CompoundTag legacy = tag.getCompound("tree_ritual_planted_sapling");
        // Migration runs only when the old sapling compound is non-empty, and it copies whichever
        // of the three keys exist into the legacy tag.
        if (!legacy.isEmpty()) {
            for (String key : List.of("tree_ritual_planted_sapling", "tree_ritual_planted_center",
                    "tree_ritual_planted_dimension")) {
                if (tag.contains(key)) {
                    legacyExternalSetup.put(key, tag.get(key).copy());
                }
            }
        }
        // Clears the lookup cache and flags, so the first tick after loading does a fresh lookup
        // and tries the pending output at once.
        cachedInputs = List.of();
        cachedMatch = null;
        cachedVersion = Long.MIN_VALUE;
        outputRetry = 0;
        missingGoldPowder = false;
        outputBlocked = false;
    }
}
