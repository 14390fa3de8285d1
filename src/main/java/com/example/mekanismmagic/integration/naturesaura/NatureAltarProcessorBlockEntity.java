/*
 * Runs Nature's Aura altar recipes as a machine: one input slot, one output slot, two physical
 * catalyst slots and a paged catalyst library, all feeding recipe lookup. findRecipe picks a
 * recipe and locks its id and signature, onUpdateServer re-checks that lock on every server update
 * before delegating to the superclass, and onRecipeFinished counts down the context set by pattern
 * automation until the lock is cleared. acceptNatureAltarPattern inserts a pattern input and rolls
 * back on failure. The GUI's ambiguous-recipe choice is recomputed on each update and synced to
 * open containers, and all lock state survives NBT saves and machine upgrades.
 */
package com.example.mekanismmagic.integration.naturesaura;

import com.example.mekanismmagic.api.RecipeItemDisplayState;
import com.example.mekanismmagic.blockentity.NativeMachineUpgradeData;
import com.example.mekanismmagic.integration.arsnouveau.CatalystLibraryWindowSlot;
import com.example.mekanismmagic.integration.common.recipe.MachineRecipeResult;

import java.util.List;

import mekanism.api.Action;
import mekanism.api.AutomationType;
import mekanism.api.IContentsListener;
import mekanism.api.inventory.IInventorySlot;
import mekanism.common.attachments.containers.item.AttachedItems;
import mekanism.common.capabilities.holder.slot.InventorySlotHelper;
import mekanism.common.inventory.container.MekanismContainer;
import mekanism.common.inventory.container.sync.SyncableInt;
import mekanism.common.inventory.container.sync.SyncableItemStack;
import mekanism.common.inventory.slot.BasicInventorySlot;
import mekanism.common.inventory.slot.InputInventorySlot;
import mekanism.common.inventory.slot.OutputInventorySlot;
import mekanism.common.tile.component.config.ConfigInfo;
import mekanism.common.tile.component.config.DataType;
import mekanism.common.upgrade.IUpgradeData;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.ItemStackHandler;

public final class NatureAltarProcessorBlockEntity extends NatureAuraMachineBlockEntity
        implements NatureAltarAutomationHost {
    /**
     * Logical slot index for the second catalyst; the other logical slots registered below use 0,
     * 16 and 17.
     */
    private static final int SECOND_CATALYST_SLOT = 38;
    /**
     * NBT keys; the locked-recipe keys are written only while a recipe is locked.
     */
    private static final String LOCKED_RECIPE = "nature_altar_locked_recipe";
    private static final String LOCKED_RECIPE_SIGNATURE = "nature_altar_locked_recipe_signature";
    private static final String CONTEXT_REMAINING = "nature_altar_context_remaining";
    private static final String PREFERRED_RECIPE = "nature_altar_preferred_recipe";

    private BasicInventorySlot catalystSlot;
    private BasicInventorySlot secondCatalystSlot;
    private NatureAltarCatalystLibrary catalystLibrary;
    /**
     * Recipe id held across crafts; null means nothing is locked.
     */
    private ResourceLocation lockedRecipe;
    /**
     * Signature of the locked recipe when it was locked; blank means unknown, and onUpdateServer
     * and findRecipe fill it in while the lock is still valid.
     */
    private String lockedRecipeSignature = "";
    /**
     * Crafts left in the current pattern-automation context; zero means no context, and a positive
     * value keeps the lock alive across completions.
     */
    private int contextRemaining;
    /**
     * Recipe picked in the GUI among several that match the same input; passed to lookups and
     * mixed into the lookup revision.
     */
    private ResourceLocation preferredRecipe;
    /**
     * Display-only values, recomputed on the server and synced to clients through container
     * trackers.
     */
    private int matchingRecipeCount;
    private ItemStack selectedRecipeOutput = ItemStack.EMPTY;

    public NatureAltarProcessorBlockEntity(final BlockPos pos, final BlockState blockState) {
        super(NaturesAuraRegistries.NATURE_ALTAR_PROCESSOR_BLOCK.get().builtInRegistryHolder(), pos, blockState,
                NatureAuraMachineConfig.ALTAR_CAPACITY, NatureAuraMachineConfig.ALTAR_TRANSFER,
                AuraSideMode.INPUT);
    }

    @Override
    protected void createMachineSlots(final InventorySlotHelper slotHelper, final IContentsListener listener) {
        // Only stacks the level's altar recipes accept as input can enter; the trailing numbers
        // are GUI coordinates.
        inputSlot = registerLogicalSlot(slotHelper, 0, InputInventorySlot.at(
                stack -> NatureAuraRecipeBridge.isAltarInput(level, stack), listener, 46, 35));
        outputSlot = registerLogicalSlot(slotHelper, 16, OutputInventorySlot.at(listener, 116, 35));
        // Extraction is allowed only for MANUAL automation, while insertion is allowed for any
        // type as long as the validator accepts the stack as an altar catalyst.
        catalystSlot = registerLogicalSlot(slotHelper, 17, BasicInventorySlot.at(
                (stack, automation) -> automation == AutomationType.MANUAL, (stack, automation) -> true,
                stack -> NatureAuraRecipeBridge.isAltarCatalyst(level, stack), listener, 64, 53));
        secondCatalystSlot = registerLogicalSlot(slotHelper, SECOND_CATALYST_SLOT, BasicInventorySlot.at(
                (stack, automation) -> automation == AutomationType.MANUAL, (stack, automation) -> true,
                stack -> NatureAuraRecipeBridge.isAltarCatalyst(level, stack), listener, 82, 53));
        // The library's window slots are added to the same helper after the logical slots, so they
        // follow them in the inventory.
        catalystLibrary = new NatureAltarCatalystLibrary(this::getLevel, () -> 176, listener::onContentsChanged);
        for (int i = 0; i < catalystLibrary.windowSlots().size(); i++) {
            slotHelper.addSlot(catalystLibrary.windowSlots().get(i));
        }
        // Native IO config covers only the input and output; the catalysts are attached separately
        // as an EXTRA data type.
        ConfigInfo config = setupNativeItemIO(List.of(inputSlot), List.of(outputSlot), List.of());
        // Expose the catalyst slots to item automation. Their stack/acceptance policy remains unchanged.
        addNativeItemSlotInfo(config, DataType.EXTRA, true, false, List.of(catalystSlot, secondCatalystSlot));
    }

    @Override
    protected java.util.Optional<MachineRecipeResult> findRecipe(final ItemStackHandler inventory) {
        ItemStack input = inventory.getStackInSlot(0);
        // While a pattern context is running, the locked recipe must still exist, match the
        // cleaned input and keep its signature; otherwise nothing is processed this time, and the
        // lock is left for onUpdateServer to quarantine or clear.
        if (lockedRecipe != null && contextRemaining > 0) {
            ItemStack cleanInput = NatureAuraRecipeBridge.recipeInputView(input);
            java.util.Optional<NatureAuraRecipeBridge.AltarRecipeView> locked =
                    level == null ? java.util.Optional.empty()
                            : NatureAuraRecipeScanner.find(level.getRecipeManager(), lockedRecipe);
            String currentSignature = locked.map(NatureAuraRecipeBridge::recipeSignature).orElse("");
            boolean inputMatches = locked.filter(recipe -> recipe.input().test(cleanInput)).isPresent();
            if (!NatureAltarLockedContextPolicy.remainsValid(
                    locked.isPresent(), inputMatches, lockedRecipeSignature, currentSignature)) {
                return java.util.Optional.empty();
            }
        }
        // A pattern-marked input names its recipe exactly; an unmarked input goes through the
        // general lookup with the catalysts and the locked and preferred ids.
        boolean patternMarked = NatureAuraRecipeBridge.hasPatternRecipeMarker(input);
        ResourceLocation patternRecipe = patternMarked ? NatureAuraRecipeBridge.patternRecipe(input) : null;
        java.util.Optional<NatureAuraRecipeBridge.AltarRecipeView> found = patternMarked
                ? findExactAutomationRecipe(input, patternRecipe)
                : NatureAuraRecipeBridge.findAltarRecipe(level, input, getCatalystStacks(),
                        lockedRecipe, preferredRecipe);
        if (found.isEmpty()) {
            // An unmarked input that matches nothing drops the lock, but a marked one keeps it, so
            // a running automation context is not lost.
            if (!patternMarked) {
                clearLockedRecipe();
            }
            return java.util.Optional.empty();
        }
        ResourceLocation selected = found.get().id();
        String selectedSignature = NatureAuraRecipeBridge.recipeSignature(found.get());
        // Counts as the same selection when the id matches and the stored signature is either
        // still blank or equal to the new one.
        boolean sameSelection = selected.equals(lockedRecipe)
                && (lockedRecipeSignature.isBlank() || lockedRecipeSignature.equals(selectedSignature));
        // Refuses to switch to a different recipe while progress is accumulated for the locked
        // one, so progress earned on one recipe is never spent on another.
        if (!sameSelection && lockedRecipe != null && progress > 0) {
            return java.util.Optional.empty();
        }
        // Re-locks on a new selection, and also backfills a blank signature for an unchanged one.
        if (!sameSelection || lockedRecipeSignature.isBlank()) {
            lockedRecipe = selected;
            lockedRecipeSignature = selectedSignature;
            setChanged();
        }
        // For pattern input the context covers at least the stack size; e.g. 4 items with no
        // context gives 4, while an existing context of 6 stays 6.
        if (patternMarked && inputSlot != null) {
            if (contextRemaining <= 0) {
                contextRemaining = Math.max(1, input.getCount());
            } else {
                contextRemaining = Math.max(contextRemaining, input.getCount());
            }
            // Strips the pattern marker from the stored stack so later lookups see the plain item;
            // the stack is written back only if stripping actually changed it.
            ItemStack clean = NatureAuraRecipeBridge.clearPatternRecipeMarker(inputSlot.getStack());
            if (!ItemStack.isSameItemSameComponents(clean, inputSlot.getStack())) {
                inputSlot.setStack(clean);
            }
        }
        return java.util.Optional.of(NatureAuraRecipeBridge.toMachineRecipe(found.get(), 0));
    }

    @Override
    protected long recipeLookupRevision() {
        // Changes when the recipe catalog version or the preferred recipe changes; e.g. catalog
        // version 2 with no preference gives 31 × 2 + 0 = 62.
        long catalogVersion = level == null ? 0L
                : NatureAuraRecipeScanner.version(level.getRecipeManager());
        return 31L * catalogVersion
                + (preferredRecipe == null ? 0 : preferredRecipe.hashCode());
    }

    @Override
    protected boolean onUpdateServer() {
        // Pulls the library page back into range first; a change here counts toward the returned
        // changed flag.
        boolean changedBeforeUpdate = catalystLibrary != null && catalystLibrary.clampPage();
        if (changedBeforeUpdate) {
            setChanged();
        }
        // Re-checks the lock against the current input and catalog on every server update, not
        // only when a recipe is looked up.
        if (lockedRecipe != null) {
            ItemStack input = inputSlot == null ? ItemStack.EMPTY
                    : NatureAuraRecipeBridge.recipeInputView(inputSlot.getStack());
            java.util.Optional<NatureAuraRecipeBridge.AltarRecipeView> current =
                    level == null ? java.util.Optional.empty()
                            : NatureAuraRecipeScanner.find(level.getRecipeManager(), lockedRecipe);
            // An empty input never counts as matching the locked recipe.
            boolean inputMatches = !input.isEmpty()
                    && current.filter(recipe -> recipe.input().test(input)).isPresent();
            String currentSignature = current.map(NatureAuraRecipeBridge::recipeSignature).orElse("");
            boolean valid = NatureAltarLockedContextPolicy.remainsValid(
                    current.isPresent(), inputMatches, lockedRecipeSignature, currentSignature);
            if (!valid) {
                // The policy decides from the context and input counts whether an invalid lock is
                // held in quarantine (progress reset, lock kept) or dropped entirely.
                if (NatureAltarLockedContextPolicy.quarantineInvalid(
                        valid, contextRemaining, input.getCount())) {
                    // Keep the locked context while quarantined, but reset progress.
                    if (progress != 0) {
                        progress = 0;
                        setChanged();
                        changedBeforeUpdate = true;
                    }
                } else {
                    clearLockedRecipe();
                    changedBeforeUpdate = true;
                }
            } else if (lockedRecipeSignature.isBlank()) {
                // Fill in a missing signature for the still-valid locked recipe.
                lockedRecipeSignature = NatureAuraRecipeBridge.recipeSignature(current.orElseThrow());
                setChanged();
                changedBeforeUpdate = true;
            }
            // Keeps the context count consistent with what is actually in the input slot.
            if (lockedRecipe != null && contextRemaining > 0) {
                int clamped = NatureAltarContextCountPolicy.clampToInput(
                        contextRemaining, input.getCount());
                if (clamped != contextRemaining) {
                    contextRemaining = clamped;
                    setChanged();
                    changedBeforeUpdate = true;
                }
            }
        }
        // The superclass update runs only after the lock has been reconciled;
        // refreshRecipeChoiceDisplay comes first in the OR so it is evaluated every time rather
        // than short-circuited.
        boolean changed = super.onUpdateServer();
        return refreshRecipeChoiceDisplay() || changed || changedBeforeUpdate;
    }

    @Override
    protected boolean hasAnyRecipeInput() {
        return inputSlot != null && !inputSlot.getStack().isEmpty();
    }

    @Override
    protected int baseEnergyPerTick() {
        return NatureAuraMachineConfig.ALTAR_BASE_ENERGY_PER_TICK;
    }

    @Override
    public boolean mekanismMagicSupportsPatternAutomation() {
        return true;
    }

    @Override
    public boolean acceptNatureAltarPattern(ResourceLocation recipeId, ItemStack input) {
        // Rejects when the machine is busy or its input is occupied, or when the pattern does not
        // resolve to exactly this recipe with the current catalysts.
        if (level == null || inputSlot == null || recipeId == null || input == null
                || input.isEmpty() || progress > 0 || !inputSlot.getStack().isEmpty()
                || findExactAutomationRecipe(input, recipeId).isEmpty()) {
            return false;
        }
        ItemStack cleanInput = NatureAuraRecipeBridge.recipeInputView(input);
        // The context policy signals refusal with a negative result.
        int newContextRemaining = NatureAltarContextCountPolicy.onAccepted(
                contextRemaining, cleanInput.getCount());
        if (newContextRemaining < 0) {
            return false;
        }
        // Simulate first so that a partial insert is never committed.
        ItemStack simulated = inputSlot.insertItem(cleanInput, Action.SIMULATE, AutomationType.EXTERNAL);
        if (!simulated.isEmpty()) {
            return false;
        }
        // Snapshot of the input stack and lock fields, restored when the real insert leaves a
        // remainder or throws.
        ItemStack previousInput = inputSlot.getStack().copy();
        ResourceLocation previousRecipe = lockedRecipe;
        String previousSignature = lockedRecipeSignature;
        int previousContextRemaining = contextRemaining;
        try {
            ItemStack remainder = inputSlot.insertItem(cleanInput, Action.EXECUTE, AutomationType.EXTERNAL);
            if (!remainder.isEmpty()) {
                inputSlot.setStack(previousInput);
                lockedRecipe = previousRecipe;
                lockedRecipeSignature = previousSignature;
                contextRemaining = previousContextRemaining;
                setChanged();
                return false;
            }
            // The lock is committed only after the whole stack went in; the signature is taken
            // from the catalog entry for the requested id.
            lockedRecipe = recipeId;
            lockedRecipeSignature = NatureAuraRecipeScanner.find(level.getRecipeManager(), recipeId)
                    .map(NatureAuraRecipeBridge::recipeSignature).orElse("");
            contextRemaining = newContextRemaining;
            setChanged();
            return true;
        } catch (final RuntimeException | Error mutationFailure) {
            // Roll back the input stack and the locked context before rethrowing.
            inputSlot.setStack(previousInput);
            lockedRecipe = previousRecipe;
            lockedRecipeSignature = previousSignature;
            contextRemaining = previousContextRemaining;
            setChanged();
            // The original failure is rethrown after rollback, so callers still see it.
            throw mutationFailure;
        }
    }

    /**
     * Resolves a recipe strictly by id for automation: the input must fit it and the catalysts
     * must satisfy it, with no other candidates considered.
     */
    private java.util.Optional<NatureAuraRecipeBridge.AltarRecipeView> findExactAutomationRecipe(
            ItemStack input, ResourceLocation recipeId) {
        if (level == null || recipeId == null || input == null || input.isEmpty()) {
            return java.util.Optional.empty();
        }
        // A pattern marker already on the input must point to the same recipe that was requested.
        if (NatureAuraRecipeBridge.hasPatternRecipeMarker(input)
                && !NatureAuraRecipeBridge.patternMarkerMatchesRecipe(level, input, recipeId)) {
            return java.util.Optional.empty();
        }
        ItemStack cleanInput = NatureAuraRecipeBridge.recipeInputView(input);
        // An encoded automation pattern names the recipe exactly; there is no fallback
        // to the preferred GUI recipe.
        return NatureAuraRecipeScanner.find(level.getRecipeManager(), recipeId)
                .filter(recipe -> recipe.input().test(cleanInput))
                .filter(recipe -> !recipe.requiresCatalyst()
                        || NatureAuraRecipeBridge.hasMatchingCatalyst(recipe, getCatalystStacks()));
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
    protected void onRecipeFinished(final MachineRecipeResult recipe) {
        // Each completion counts the context down through the policy; while any crafts remain the
        // lock stays, otherwise it is cleared (which also resets progress) so the next craft
        // selects again.
        if (contextRemaining > 0) {
            contextRemaining = NatureAltarContextCountPolicy.afterCompletion(contextRemaining);
            if (contextRemaining > 0) {
                setChanged();
                return;
            }
        }
        clearLockedRecipe();
    }

    @Override
    protected boolean updateRecipeItemDisplay(
            final ItemStackHandler inventory, final MachineRecipeResult recipe) {
        // Display entry 0 pairs the current input with the recipe output, and entry 1 shows a
        // catalyst only when the recipe requires one.
        ItemStack input = RecipeItemDisplayState.displayCopy(
                inventory.getStackInSlot(0));
        ItemStack output = RecipeItemDisplayState.displayCopy(recipe.output());
        ItemStack catalyst = ItemStack.EMPTY;
        if (level != null) {
            java.util.Optional<NatureAuraRecipeBridge.AltarRecipeView> selected =
                    NatureAuraRecipeScanner.find(level.getRecipeManager(), recipe.id());
            if (selected.isPresent() && selected.get().requiresCatalyst()) {
                // Only the first catalyst in getCatalystStacks order that satisfies the recipe is
                // shown.
                for (ItemStack candidate : getCatalystStacks()) {
                    if (selected.get().catalyst().test(candidate)) {
                        catalyst = RecipeItemDisplayState.displayCopy(candidate);
                        break;
                    }
                }
            }
        }
        java.util.ArrayList<RecipeItemDisplayState.Entry> entries = new java.util.ArrayList<>(2);
        if (!input.isEmpty() || !output.isEmpty()) {
            entries.add(new RecipeItemDisplayState.Entry(
                    0, input, output));
        }
        if (!catalyst.isEmpty()) {
            entries.add(new RecipeItemDisplayState.Entry(
                    1, catalyst, ItemStack.EMPTY));
        }
        return mekanismMagicRecipeItemDisplay().update(entries);
    }

    public ItemStack getCatalystStack() {
        return catalystSlot == null ? ItemStack.EMPTY : catalystSlot.getStack();
    }

    /**
     * With the library present, it builds the list from both physical slot stacks plus its own
     * contents; without it, the list holds just the physical slots.
     */
    public List<ItemStack> getCatalystStacks() {
        if (catalystLibrary != null) {
            return catalystLibrary.stacks(
                    getCatalystStack(), secondCatalystSlot == null ? ItemStack.EMPTY : secondCatalystSlot.getStack());
        }
        return secondCatalystSlot == null ? List.of(getCatalystStack())
                : List.of(getCatalystStack(), secondCatalystSlot.getStack());
    }

    /**
     * These accessors tolerate a missing library, which exists only after createMachineSlots has
     * run; the defaults describe an empty single page.
     */
    public int catalystPage() {
        return catalystLibrary == null ? 0 : catalystLibrary.page();
    }

    public int catalystPageCount() {
        return catalystLibrary == null ? 1 : catalystLibrary.pageCount();
    }

    public int catalystVisibleSlotCount() {
        return catalystLibrary == null ? 0 : catalystLibrary.visibleSlotCount();
    }

    public void cycleCatalystPage(int delta) {
        if (catalystLibrary != null) {
            catalystLibrary.cyclePage(delta);
        }
    }

    public void setCatalystLibraryOpen(final boolean open) {
        if (catalystLibrary != null) {
            catalystLibrary.setOpen(open);
        }
    }

    public ItemStack catalystPageStack(int pageSlot) {
        return catalystLibrary == null ? ItemStack.EMPTY : catalystLibrary.pageStack(pageSlot);
    }

    public List<CatalystLibraryWindowSlot> catalystLibraryWindowSlots() {
        return catalystLibrary == null ? List.of() : catalystLibrary.windowSlots();
    }

    public int getMatchingRecipeCount() {
        return matchingRecipeCount;
    }

    public ItemStack getSelectedRecipeOutput() {
        // Returns a copy so callers cannot change the synced display stack.
        return selectedRecipeOutput.copy();
    }

    public void cycleMatchingRecipe() {
        // The choice can change only on the server while the machine is idle and no pattern
        // context is running.
        if (level == null || level.isClientSide || inputSlot == null
                || progress > 0 || contextRemaining > 0) {
            return;
        }
        List<ItemStack> catalysts = getCatalystStacks();
        java.util.Optional<NatureAltarRecipeChoices.Choice> choice = NatureAltarRecipeChoices
                .firstAmbiguous(level, List.of(inputSlot.getStack()), catalysts, input ->
                        contextRemaining == 0 && progress == 0);
        if (choice.isEmpty()) {
            return;
        }
        // next picks the id that follows the current preference among the ambiguous recipes;
        // choosing the one already preferred changes nothing.
        ResourceLocation next = choice.get().next(level, catalysts, preferredRecipe);
        if (next.equals(preferredRecipe)) {
            return;
        }
        preferredRecipe = next;
        // A lock from unmarked input is dropped so the new preference applies at once; a
        // pattern-marked input keeps its exact recipe.
        if (lockedRecipe != null
                && !NatureAuraRecipeBridge.hasPatternRecipeMarker(inputSlot.getStack())) {
            clearLockedRecipe();
        }
        // Clearing the active recipe id, then saving and sending an update packet, pushes the new
        // choice to clients straight away.
        activeRecipe = "";
        refreshRecipeChoiceDisplay();
        setChanged();
        sendUpdatePacket();
    }

    /**
     * Returns true only when the matching-recipe count or the selected output actually changed,
     * which feeds the changed result of onUpdateServer.
     */
    private boolean refreshRecipeChoiceDisplay() {
        java.util.Optional<NatureAltarRecipeChoices.Choice> choice = inputSlot == null
                ? java.util.Optional.empty()
                : NatureAltarRecipeChoices.firstAmbiguous(level, List.of(inputSlot.getStack()),
                getCatalystStacks(), input -> contextRemaining == 0 && progress == 0);
        int nextCount = choice.map(value -> value.recipes().size()).orElse(0);
        ItemStack nextOutput = choice.map(value ->
                value.selectedOutput(level, getCatalystStacks(), preferredRecipe)).orElse(ItemStack.EMPTY);
        if (nextCount == matchingRecipeCount && ItemStack.matches(nextOutput, selectedRecipeOutput)) {
            return false;
        }
        matchingRecipeCount = nextCount;
        selectedRecipeOutput = nextOutput;
        return true;
    }

    @Override
    public void addContainerTrackers(final MekanismContainer container) {
        super.addContainerTrackers(container);
        if (catalystLibrary != null) {
            catalystLibrary.addContainerTrackers(container);
        }
        // Client-side setters clamp the count to zero or more and store copies of the stacks,
        // never the synced instances.
        container.track(SyncableInt.create(this::getMatchingRecipeCount,
                value -> matchingRecipeCount = Math.max(0, value)));
        container.track(SyncableItemStack.create(this::getSelectedRecipeOutput,
                value -> selectedRecipeOutput = value == null ? ItemStack.EMPTY : value.copy()));
    }

    public ResourceLocation getLockedRecipe() {
        return lockedRecipe;
    }

    @Override
    public NatureAltarFactoryUpgradeData getUpgradeData(final HolderLookup.Provider provider) {
        // Lock state, context count and required ticks go in as single-element arrays, one entry
        // for this machine's single process; the required ticks are at least 1.
        return NativeMachineUpgradeData.capture(new NatureAltarFactoryUpgradeData(
                provider, redstone, getControlType(), energyContainer,
                new int[]{progress}, energySlot,
                inputSlot == null ? List.of() : List.of(inputSlot),
                outputSlot == null ? List.of() : List.of(outputSlot), false, getComponents(),
                snapshotNatureAuraForUpgrade(), getCatalystStacks(), preferredRecipe,
                new ResourceLocation[]{lockedRecipe}, new String[]{lockedRecipeSignature},
                new int[]{contextRemaining}, new int[]{Math.max(1, progressRequired)}),
                this, provider);
    }

    @Override
    public void parseUpgradeData(final HolderLookup.Provider provider, final IUpgradeData data) {
        super.parseUpgradeData(provider, data);
        // Catalyst 0 goes back into the primary slot and catalyst 1 into the second slot, and the
        // full catalyst list is handed to the library as overflow.
        if (data instanceof NatureAltarFactoryUpgradeData altarUpgrade) {
            restoreNatureAuraFromUpgrade(altarUpgrade.auraSnapshot());
            setSpiritSourceFromUpgrade(altarUpgrade.catalyst(0));
            if (secondCatalystSlot != null) {
                secondCatalystSlot.setStack(altarUpgrade.catalyst(1));
            }
            if (catalystLibrary != null) {
                catalystLibrary.replaceOverflow(altarUpgrade.catalysts());
            }
            preferredRecipe = altarUpgrade.preferredRecipe();
            lockedRecipe = altarUpgrade.lockedRecipe(0);
            lockedRecipeSignature = altarUpgrade.lockedRecipeSignature(0);
            contextRemaining = altarUpgrade.contextRemaining(0);
            progressRequired = altarUpgrade.requiredTicks(0);
        }
    }

    @Override
    public List<IInventorySlot> mekanismMagicPersistentInputs() {
        // With the library, it decides which slots persist; otherwise only the physical catalyst
        // slots that exist.
        if (catalystLibrary != null) {
            return catalystLibrary.persistentInputs(catalystSlot, secondCatalystSlot);
        }
        return catalystSlot == null ? List.of()
                : secondCatalystSlot == null ? List.of(catalystSlot) : List.of(catalystSlot, secondCatalystSlot);
    }

    public AttachedItems collectInventorySlots(
            final DataComponentMap.Builder builder, final List<IInventorySlot> slots) {
        // Collects the physical slots together with the library's contents.
        return NatureAltarCatalystMigration.collectPhysicalItemSlots(builder, slots, catalystLibrary);
    }

    @Override
    public void applyInventorySlots(final BlockEntity.DataComponentInput input, final List<IInventorySlot> slots,
            final AttachedItems attachedItems) {
        // Attached items are first mapped onto the current layout using the second catalyst slot
        // and the first library window slot, then applied.
        NatureAltarCatalystMigration.applyPhysicalItemSlots(slots,
                NatureAltarCatalystMigration.processorAttachment(
                        attachedItems, slots, secondCatalystSlot, catalystLibrary.windowSlots().getFirst()),
                catalystLibrary);
    }

    @Override
    protected ItemStack getSpiritSourceForUpgrade() {
        return getCatalystStack();
    }

    @Override
    protected void setSpiritSourceFromUpgrade(final ItemStack source) {
        if (catalystSlot != null) {
            catalystSlot.setStack(source.copy());
        }
    }

    @Override
    protected void saveNatureAuraMachineData(final CompoundTag tag, final HolderLookup.Provider provider) {
        // Records the library's saved catalyst slot count next to the library data.
        tag.putInt("nature_altar_catalyst_slots", NatureAltarCatalystLibrary.SAVED_CATALYST_SLOTS);
        if (catalystLibrary != null) {
            catalystLibrary.save(tag, provider);
        }
        if (preferredRecipe != null) {
            tag.putString(PREFERRED_RECIPE, preferredRecipe.toString());
        }
        if (lockedRecipe != null) {
            tag.putString(LOCKED_RECIPE, lockedRecipe.toString());
            tag.putString(LOCKED_RECIPE_SIGNATURE, lockedRecipeSignature);
            // Stored context is never negative.
            tag.putInt(CONTEXT_REMAINING, Math.max(0, contextRemaining));
        }
    }

    @Override
    protected void loadNatureAuraMachineData(final CompoundTag tag, final HolderLookup.Provider provider) {
        // Library contents and the processor's slot tail are restored before the recipe fields are
        // read.
        if (catalystLibrary != null) {
            catalystLibrary.load(tag, provider);
            NatureAltarCatalystMigration.restoreProcessorWorldTail(tag, provider, getInventorySlots(null),
                    secondCatalystSlot, catalystLibrary.windowSlots().getFirst());
        }
        preferredRecipe = ResourceLocation.tryParse(tag.getString(PREFERRED_RECIPE));
        String savedRecipe = tag.getString(LOCKED_RECIPE);
        // A blank string, an unparsable id or an id with an empty path all load as no lock; the
        // signature and context are read only when a lock survives and otherwise reset to blank
        // and 0.
        ResourceLocation parsed = savedRecipe.isBlank() ? null : ResourceLocation.tryParse(savedRecipe);
        lockedRecipe = parsed == null || parsed.getPath().isEmpty() ? null : parsed;
        lockedRecipeSignature = lockedRecipe == null ? "" : tag.getString(LOCKED_RECIPE_SIGNATURE);
        contextRemaining = lockedRecipe == null ? 0 : Math.max(0, tag.getInt(CONTEXT_REMAINING));
    }

    /**
     * Drops the lock together with its signature, context and progress; when nothing is locked it
     * does nothing and marks nothing as changed.
     */
    private void clearLockedRecipe() {
        if (lockedRecipe != null) {
            lockedRecipe = null;
            lockedRecipeSignature = "";
            contextRemaining = 0;
            progress = 0;
            setChanged();
        }
    }

}
