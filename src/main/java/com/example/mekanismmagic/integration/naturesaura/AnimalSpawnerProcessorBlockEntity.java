/*
 * Runs an egg-producing machine that matches its ingredient slots against animal spawner recipes
 * from AnimalSpawnerRecipeBridge each server tick. It spends energy on each tick of progress and,
 * once progress is complete, consumes the inputs and holds the egg as a pending output that is
 * retried into the output slot. The chosen recipe is cached against copies of the input stacks and
 * a recipe scanner version, so matching reruns only when one of them changes. Players cycle
 * between matching recipes through the container button, and an automation planner maps pattern
 * inputs onto ingredient slots by backtracking. The selected recipe id and the pending egg are
 * saved, and loading clears the cache so the next tick rebuilds it.
 */
package com.example.mekanismmagic.integration.naturesaura;

import com.example.mekanismmagic.api.IMekanismMagicAutomation;
import com.example.mekanismmagic.api.RecipeItemDisplayState;
import com.example.mekanismmagic.integration.common.recipe.InputUse;
import com.example.mekanismmagic.integration.common.recipe.MachineRecipeResult;
import com.example.mekanismmagic.integration.naturesaura.AnimalSpawnerRecipeBridge.AnimalSpawnerRecipeView;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import mekanism.api.Action;
import mekanism.api.AutomationType;
import mekanism.api.IContentsListener;
import mekanism.api.Upgrade;
import mekanism.api.inventory.IInventorySlot;
import mekanism.common.capabilities.holder.slot.InventorySlotHelper;
import mekanism.common.config.MekanismConfig;
import mekanism.common.inventory.container.MekanismContainer;
import mekanism.common.inventory.container.sync.SyncableBoolean;
import mekanism.common.inventory.container.sync.SyncableInt;
import mekanism.common.inventory.slot.InputInventorySlot;
import mekanism.common.inventory.slot.OutputInventorySlot;
import mekanism.common.util.MekanismUtils;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.ItemStackHandler;

public final class AnimalSpawnerProcessorBlockEntity extends NatureAuraMachineBlockEntity {

    /**
     * Lower bound on ticks per egg: progressRequired never drops below it, and the energy math
     * treats it as the point where speed upgrades stop helping.
     */
    public static final int MIN_SPAWN_INTERVAL = 20;
    public static final int BASE_ENERGY_PER_TICK = 200;
    /**
     * The buffer holds 10,000 ticks of base usage, so 200 * 10,000 = 2,000,000.
     */
    public static final long ENERGY_CAPACITY = BASE_ENERGY_PER_TICK * 10_000L;
    public static final int AURA_CAPACITY = 500_000;
    public static final int AURA_TRANSFER = 5_000;
    private static final String SELECTED_RECIPE = "animal_selected_recipe";
    private static final String PENDING_EGG = "animal_pending_egg";
    /**
     * Built in createMachineSlots, where list index equals recipe slot index, which is what
     * InputUse.slot() and the planner's slot assignments refer to.
     */
    private List<IInventorySlot> ingredientSlots;
    /**
     * Id of the preferred recipe, saved in NBT and matched first among candidates; when it names
     * no candidate, the first match is taken.
     */
    private String selectedRecipe = "";
    /**
     * Copies of the input stacks seen at the last refresh; emptied after a craft or a load to
     * force a rematch.
     */
    private List<ItemStack> cachedInputs = List.of();
    private List<AnimalSpawnerRecipeView> matches = List.of();
    /**
     * Scanner version seen at the last refresh; MIN_VALUE forces a refresh, and a mismatch at
     * completion stops an egg from being made after recipes reload mid-progress.
     */
    private long observedVersion = Long.MIN_VALUE;
    private AnimalSpawnerRecipeView selected;
    private ItemStack selectedEgg = ItemStack.EMPTY;
    /**
     * Egg already crafted but not yet in the output slot; while it is non-empty, no new work
     * starts and the recipe cannot be cycled.
     */
    private ItemStack pendingEgg = ItemStack.EMPTY;
    private boolean outputBlocked;
    /**
     * Set for the duration of onUpdateServer so re-entrant updates and recipe cycling are refused.
     */
    private boolean updating;
    private int matchingRecipeCount;
    /**
     * Ticks left before the next attempt to insert the pending egg.
     */
    private int outputRetry;

    public AnimalSpawnerProcessorBlockEntity (BlockPos pos, BlockState state) {
        super(NaturesAuraRegistries.ANIMAL_SPAWNER_PROCESSOR_BLOCK.get().builtInRegistryHolder(),
              pos,
              state,
              AURA_CAPACITY,
              AURA_TRANSFER,
              AuraSideMode.INPUT);
    }

    @Override
    protected void createMachineSlots (InventorySlotHelper helper, IContentsListener listener) {
        // Slots form a grid three columns wide, for example slot 4 sits at x 38+1*18=74, y
        // 26+1*18=44; the output is registered at logical index 16.
        ingredientSlots = new ArrayList<>();
        for (int slot = 0; slot < AnimalSpawnerRecipeBridge.INPUT_SLOT_COUNT; slot++) {
            InputInventorySlot input = registerLogicalSlot(helper,
                                                          slot,
                                                          InputInventorySlot.at(stack -> AnimalSpawnerRecipeBridge.isInput(level, stack),
                                                                                listener,
                                                                                38 + (slot % 3) * 18,
                                                                                26 + (slot / 3) * 18));
            ingredientSlots.add(input);
            if (slot == 0) {
                // Slot 0 also serves as the base class's inputSlot.
                inputSlot = input;
            }
        }
        outputSlot = registerLogicalSlot(helper, 16, OutputInventorySlot.at(listener, 134, 44));
        setupNativeItemIO(ingredientSlots, List.of(outputSlot), List.of());
    }

    @Override
    protected Optional<MachineRecipeResult> findRecipe (ItemStackHandler inventory) {
        if (level == null) {
            return Optional.empty();
        }
        List<ItemStack> inputs = new ArrayList<>();
        for (int slot = 0; slot < AnimalSpawnerRecipeBridge.INPUT_SLOT_COUNT; slot++) {
            inputs.add(inventory.getStackInSlot(slot));
        }
        List<AnimalSpawnerRecipeView> candidates = AnimalSpawnerRecipeBridge.matching(level.getRecipeManager(), inputs);
        return candidates.stream()
                         .filter(recipe -> recipe.id().toString().equals(selectedRecipe))
                         .findFirst()
                         .or(() -> candidates.stream().findFirst())
                         .flatMap(recipe -> recipe.match(inputs).map(recipe::toMachineRecipe));
    }

    @Override
    public Optional<List<IMekanismMagicAutomation.ItemInputGroup>> mekanismMagicPlanExternalItemInputs (
            List<IMekanismMagicAutomation.PatternStack> inputs,
            List<IMekanismMagicAutomation.PatternStack> outputs) {
        Optional<List<IMekanismMagicAutomation.PatternStack>> compacted = ExternalNaturePatternInputs.compact(inputs);
        if (level == null
            || compacted.isEmpty()
            || ingredientSlots == null
            || ingredientSlots.stream().anyMatch(slot -> !slot.isEmpty())
            || compacted.get().size() > ingredientSlots.size()) {
            return Optional.empty();
        }
        List<IMekanismMagicAutomation.PatternStack> keys = compacted.get();
        long supplied = 0;
        for (IMekanismMagicAutomation.PatternStack key : keys) {
            supplied += key.amount();
        }
        for (AnimalSpawnerRecipeView recipe : AnimalSpawnerRecipeBridge.scan(level.getRecipeManager())) {
            if (!ExternalNaturePatternInputs.matchesSingleOutput(outputs, recipe.outputEgg())
                || recipe.ingredients().size() > ingredientSlots.size()) {
                continue;
            }
            long required = 0;
            for (int amount : recipe.inputAmounts()) {
                required += amount;
            }
            if (supplied != required) {
                continue;
            }
            // Per-key amounts still unassigned, and the key index chosen for each ingredient; both
            // are changed in place by the recursion.
            int[] remaining = new int[keys.size()];
            for (int i = 0; i < keys.size(); i++) {
                remaining[i] = (int) keys.get(i).amount();
            }
            int[] chosenKeys = new int[recipe.ingredients().size()];
            Optional<List<IMekanismMagicAutomation.ItemInputGroup>> plan =
                    assignAnimalInputs(recipe, keys, remaining, chosenKeys, 0, outputs);
            if (plan.isPresent()) {
                return plan;
            }
        }
        return Optional.empty();
    }

    // Backtracks over pattern keys to assign one key to each recipe ingredient, using up every supplied amount.
    private Optional<List<IMekanismMagicAutomation.ItemInputGroup>> assignAnimalInputs (
            AnimalSpawnerRecipeView recipe,
            List<IMekanismMagicAutomation.PatternStack> keys,
            int[] remaining,
            int[] chosenKeys,
            int ingredient,
            List<IMekanismMagicAutomation.PatternStack> outputs) {
        // All ingredients have a key; any leftover amount means the pattern supplies more than the
        // recipe uses, so the plan is rejected.
        if (ingredient == chosenKeys.length) {
            for (int amount : remaining) {
                if (amount != 0) {
                    return Optional.empty();
                }
            }
            // Ingredient i goes into slot i at its recipe amount, and the other slots stay empty.
            List<ItemStack> planned = new ArrayList<>(ingredientSlots.size());
            List<IMekanismMagicAutomation.ItemInputGroup> groups = new ArrayList<>(chosenKeys.length);
            for (int slot = 0; slot < ingredientSlots.size(); slot++) {
                planned.add(ItemStack.EMPTY);
            }
            for (int i = 0; i < chosenKeys.length; i++) {
                ItemStack stack = keys.get(chosenKeys[i]).stack();
                int amount = recipe.inputAmounts().get(i);
                planned.set(i, stack.copyWithCount(amount));
                groups.add(new IMekanismMagicAutomation.ItemInputGroup(
                        List.of(new IMekanismMagicAutomation.PatternStack(stack, amount)),
                        List.of(ingredientSlots.get(i))));
            }
            // After confirming the recipe matches the planned stacks, the plan also needs the
            // recipe the machine itself would pick for them (preferred id, else first match) to
            // produce the requested output. A plan is therefore dropped when a different recipe
            // would win selection.
            if (recipe.match(planned).isEmpty()) {
                return Optional.empty();
            }
            List<AnimalSpawnerRecipeView> matches =
                    AnimalSpawnerRecipeBridge.matching(level.getRecipeManager(), planned);
            AnimalSpawnerRecipeView selectedRecipe = matches.stream()
                    .filter(candidate -> candidate.id().toString().equals(this.selectedRecipe))
                    .findFirst()
                    .orElseGet(() -> matches.isEmpty() ? null : matches.getFirst());
            return selectedRecipe != null
                   && ExternalNaturePatternInputs.matchesSingleOutput(outputs, selectedRecipe.outputEgg())
                   ? Optional.of(List.copyOf(groups))
                   : Optional.empty();
        }
        // Tries each key that has enough remaining and passes this ingredient's test, deducts it,
        // recurses, and restores it before trying the next key.
        int required = recipe.inputAmounts().get(ingredient);
        for (int key = 0; key < keys.size(); key++) {
            if (remaining[key] < required
                || !recipe.ingredients().get(ingredient).test(keys.get(key).stack())) {
                continue;
            }
            remaining[key] -= required;
            chosenKeys[ingredient] = key;
            Optional<List<IMekanismMagicAutomation.ItemInputGroup>> result =
                    assignAnimalInputs(recipe, keys, remaining, chosenKeys, ingredient + 1, outputs);
            remaining[key] += required;
            if (result.isPresent()) {
                return result;
            }
        }
        return Optional.empty();
    }

    @Override
    protected boolean onUpdateServer () {
        if (updating) {
            return false;
        }
        updating = true;
        try {
            return updateEggProduction();
        } finally {
            updating = false;
        }
    }

    private boolean updateEggProduction () {
        // The base update, warning reset and aura update run every tick before any early return,
        // and outputBlocked is recomputed from false each time.
        boolean changed = nativeBaseUpdate();
        clearNativeRecipeWarnings();
        beginNatureAuraUpdate();
        outputBlocked = false;
        if (!(level instanceof ServerLevel server) || !isLive(server)) {
            return finishServerUpdate(changed, false);
        }
        // While an egg is pending, nothing else happens. An attempt runs when the counter reaches
        // zero, and after a failed attempt it is set to 5, so later attempts fall on every sixth
        // tick. A partial insert keeps only the remainder as pending.
        if (hasPendingOutput()) {
            if (outputRetry-- <= 0) {
                ItemStack remaining = outputSlot.insertItem(pendingEgg.copy(),
                                                            Action.EXECUTE,
                                                            AutomationType.INTERNAL);
                if (!ItemStack.matches(remaining, pendingEgg)) {
                    pendingEgg = remaining;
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
        changed |= refreshSelection();
        // No recipe is selected, so work and displays are reset, and the no-output warning is
        // raised only when some slot holds items.
        if (selected == null || selectedEgg.isEmpty()) {
            changed |= resetWork();
            setInputDoesntProduceOutputWarning(hasAnyRecipeInput());
            return finishServerUpdate(changed, false);
        }
        // The match lists slot and count for each ingredient use; an empty result means the stacks
        // no longer fit the selected recipe.
        Optional<List<InputUse>> inputs = selected.match(inputStacks());
        if (inputs.isEmpty()) {
            return finishServerUpdate(resetWork() || changed, false);
        }
        MachineRecipeResult recipe = selected.toMachineRecipe(inputs.get());
        // The key combines id and signature, and any change to it restarts progress from zero.
        String selection = selected.id() + "|" + selected.signature();
        if (!selection.equals(activeRecipe)) {
            progress = 0;
            activeRecipe = selection;
            changed = true;
        }
        // Upgraded recipe time, floored at 20; for example, a time that upgrades to 8 ticks still
        // needs 20.
        progressRequired = Math.max(MIN_SPAWN_INTERVAL, MekanismUtils.getTicks(this, selected.time()));
        outputBlocked = !fitsOutput(selectedEgg);
        if (outputBlocked || !hasRecipeResources(recipe)) {
            return finishServerUpdate(changed, false);
        }
        changed |= updateDisplay();
        // Each tick of progress costs one tick's energy; if the energy is short, the tick ends
        // with a warning and progress is kept.
        if (progress < progressRequired) {
            long usage = energyUsagePerTick(recipe);
            if (!hasEnergyForRecipe(recipe, usage)) {
                setNotEnoughEnergyWarning(true);
                return finishServerUpdate(changed, false);
            }
            energyContainer.extract(usage, Action.EXECUTE, AutomationType.INTERNAL);
            progress++;
            changed = true;
        }
        // Before completing, the code rechecks liveness, canFunction and the recipe version,
        // rematches the inputs and checks output room. Only when consumeRecipeResources succeeds
        // are the ingredient slots shrunk by each InputUse count.
        if (progress >= progressRequired
            && isLive(server)
            && canFunction()
            && observedVersion == NatureAuraRecipeScanner.version(server.getRecipeManager())) {
            Optional<List<InputUse>> currentInputs = selected.match(inputStacks());
            if (currentInputs.isPresent()
                && fitsOutput(selectedEgg)
                && consumeRecipeResources(selected.toMachineRecipe(currentInputs.get()))) {
                for (InputUse use : currentInputs.get()) {
                    ingredientSlots.get(use.slot()).shrinkStack(use.count(), Action.EXECUTE);
                }
                // The egg goes to pendingEgg rather than straight into the slot; with outputRetry
                // at 0, the next tick tries to insert it. Clearing cachedInputs forces a rematch.
                pendingEgg = selectedEgg.copy();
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

    /**
     * An empty result never fits. The slot must be empty or hold the same item and components, and
     * the combined count must stay within both the max stack size and the slot limit, for example
     * 15 + 1 against 16. The long cast keeps the sum from overflowing.
     */
    private boolean fitsOutput (ItemStack result) {
        ItemStack current = outputSlot.getStack();
        return !result.isEmpty()
               && (current.isEmpty() || ItemStack.isSameItemSameComponents(current, result))
               && (long) current.getCount() + result.getCount() <= Math.min(result.getMaxStackSize(), outputSlot.getLimit(result));
    }

    /**
     * Checks that the block entity is still in this level, not removed, in a loaded chunk, and
     * still the instance registered at its position.
     */
    private boolean isLive (ServerLevel server) {
        return level == server
               && !isRemoved()
               && server.hasChunkAt(worldPosition)
               && server.getBlockEntity(worldPosition) == this;
    }

    /**
     * Returns true only when it recomputed the matches. If the preferred id is absent from the
     * matches, selectedRecipe is overwritten with the first match's id; when there are no matches,
     * it keeps its old value.
     */
    private boolean refreshSelection () {
        List<ItemStack> current = inputStacks();
        long version = NatureAuraRecipeScanner.version(level.getRecipeManager());
        boolean sameInputs = cachedInputs.size() == current.size();
        for (int slot = 0; sameInputs && slot < current.size(); slot++) {
            sameInputs = ItemStack.matches(cachedInputs.get(slot), current.get(slot));
        }
        if (version == observedVersion && sameInputs) {
            return false;
        }
        observedVersion = version;
        // Copies are stored so later changes to slot stacks cannot alter the cache.
        cachedInputs = current.stream().map(ItemStack::copy).toList();
        matches = AnimalSpawnerRecipeBridge.matching(level.getRecipeManager(), current);
        matchingRecipeCount = matches.size();
        selected = matches.stream()
                          .filter(recipe -> recipe.id().toString().equals(selectedRecipe))
                          .findFirst()
                          .orElse(matches.isEmpty() ? null : matches.getFirst());
        selectedEgg = selected == null ? ItemStack.EMPTY : selected.outputEgg();
        if (selected != null) {
            selectedRecipe = selected.id().toString();
        }
        return true;
    }

    private List<ItemStack> inputStacks () {
        return ingredientSlots.stream().map(IInventorySlot::getStack).toList();
    }

    /**
     * Needs selected to be non-null. The entity display shows the selected entity with an empty
     * tag, and each non-empty slot adds an item entry, with slot 0 also carrying the egg.
     */
    private boolean updateDisplay () {
        boolean changed = mekanismMagicRecipeEntityDisplay().updateEntity(selected.entityId(), new CompoundTag());
        List<RecipeItemDisplayState.Entry> items = new ArrayList<>();
        for (int slot = 0; slot < ingredientSlots.size(); slot++) {
            ItemStack input = ingredientSlots.get(slot).getStack();
            if (!input.isEmpty()) {
                items.add(new RecipeItemDisplayState.Entry(slot,
                                                          RecipeItemDisplayState.displayCopy(input),
                                                          slot == 0 ? RecipeItemDisplayState.displayCopy(selectedEgg) : ItemStack.EMPTY));
            }
        }
        return mekanismMagicRecipeItemDisplay().update(items) || changed;
    }

    /**
     * The non-short-circuit | clears both displays even when the first reports a change;
     * progressRequired falls back to 1.
     */
    private boolean resetWork () {
        boolean changed = progress != 0 || !activeRecipe.isEmpty();
        progress = 0;
        progressRequired = 1;
        activeRecipe = "";
        return mekanismMagicRecipeEntityDisplay().clear() | mekanismMagicRecipeItemDisplay().clear() || changed;
    }

    /**
     * Runs only on the server, outside an update, and with no egg pending; it refreshes first so
     * the list is current.
     */
    public void cycleMatchingRecipe () {
        if (level == null || level.isClientSide || updating || hasPendingOutput()) {
            return;
        }
        refreshSelection();
        if (matches.size() > 1) {
            // Advances with wraparound, so with 3 matches index 2 goes to 0; a selection missing
            // from the list gives indexOf -1, which also lands on 0.
            selected = matches.get((matches.indexOf(selected) + 1) % matches.size());
            selectedRecipe = selected.id().toString();
            selectedEgg = selected.outputEgg();
            progress = 0;
            activeRecipe = "";
            updateDisplay();
            setChanged();
            sendUpdatePacket();
        }
    }

    /**
     * Without a selection, as on the client, this falls back to the "id" string stored in the
     * entity display and returns null when it is blank.
     */
    public ResourceLocation getSelectedEntityId () {
        if (selected != null) {
            return selected.entityId();
        }
        String id = mekanismMagicRecipeEntityDisplay().entityData().getString("id");
        return id.isBlank() ? null : ResourceLocation.tryParse(id);
    }

    public int getMatchingRecipeCount () {
        return matchingRecipeCount;
    }

    public boolean hasOutputBlocked () {
        return outputBlocked;
    }

    public boolean hasMissingStructure () {
        return false;
    }

    /**
     * Reports the same flag as hasOutputBlocked.
     */
    public boolean hasSpawnBlocked () {
        return outputBlocked;
    }

    public boolean hasEntityLimit () {
        return false;
    }

    public boolean hasPendingOutput () {
        return !pendingEgg.isEmpty();
    }

    public List<ItemStack> getPendingOutputs () {
        // Always one element, which is an empty stack when nothing is pending.
        return List.of(pendingEgg.copy());
    }

    public List<IInventorySlot> getIngredientSlots () {
        return List.copyOf(ingredientSlots);
    }

    @Override
    public boolean mekanismMagicIsBusy () {
        // A pending egg counts as busy even when the base machine is idle.
        return super.mekanismMagicIsBusy() || hasPendingOutput();
    }

    @Override
    public boolean mekanismMagicSupportsPatternAutomation () {
        return false;
    }

    @Override
    protected boolean hasAnyRecipeInput () {
        return ingredientSlots != null && ingredientSlots.stream().anyMatch(slot -> !slot.isEmpty());
    }

    @Override
    protected int baseEnergyPerTick () {
        return BASE_ENERGY_PER_TICK;
    }

    @Override
    protected long energyUsagePerTick (MachineRecipeResult recipe) {
        double multiplier = MekanismConfig.general.maxUpgradeMultiplier.get();
        // The speed factor is the configured multiplier raised to the fraction of speed upgrades
        // installed.
        double speed = Math.pow(multiplier, MekanismUtils.fractionUpgrades(this, Upgrade.SPEED));
        // While the upgraded duration stays above the 20-tick floor, the standard upgraded cost
        // applies; otherwise NatureMachineEnergyMath computes the cost from the base cost,
        // duration, floor and energy-upgrade reduction.
        if (!NatureMachineEnergyMath.isAnimalSpeedCapped(recipe.duration(), MIN_SPAWN_INTERVAL, speed)) {
            return MekanismUtils.getEnergyPerTick(this, BASE_ENERGY_PER_TICK);
        }
        double energyReduction = Math.pow(multiplier, MekanismUtils.fractionUpgrades(this, Upgrade.ENERGY));
        return NatureMachineEnergyMath.cappedAnimalJoulesPerTick(BASE_ENERGY_PER_TICK,
                                                                 recipe.duration(),
                                                                 MIN_SPAWN_INTERVAL,
                                                                 energyReduction);
    }

    @Override
    protected int energySlotX () {
        return 20;
    }

    @Override
    protected int energySlotY () {
        return 62;
    }

    @Override
    public void addContainerTrackers (MekanismContainer container) {
        super.addContainerTrackers(container);
        // Syncs the blocked flag and match count to the open container so the client screen can
        // show them.
        container.track(SyncableBoolean.create(this::hasOutputBlocked, value -> outputBlocked = value));
        container.track(SyncableInt.create(() -> matchingRecipeCount, value -> matchingRecipeCount = value));
    }

    @Override
    protected void saveNatureAuraMachineData (CompoundTag tag, HolderLookup.Provider registries) {
        tag.putString(SELECTED_RECIPE, selectedRecipe);
        tag.put(PENDING_EGG, saveCountedItemStack(pendingEgg, registries));
    }

    @Override
    protected void loadNatureAuraMachineData (CompoundTag tag, HolderLookup.Provider registries) {
        // Only the preferred id and pending egg persist; the cache, selection and retry state are
        // reset so the first tick after loading rebuilds them.
        selectedRecipe = tag.getString(SELECTED_RECIPE);
        pendingEgg = loadCountedItemStack(tag.getCompound(PENDING_EGG), registries);
        cachedInputs = List.of();
        selected = null;
        selectedEgg = ItemStack.EMPTY;
        observedVersion = Long.MIN_VALUE;
        outputRetry = 0;
        outputBlocked = false;
    }
}
