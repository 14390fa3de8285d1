/*
 * Runs Nature's Aura altar recipes as a tiered Mekanism item-to-item factory, where each lane is
 * pinned to an altar recipe id plus a recipe signature and also pays an aura cost from its own
 * aura storage. `findRecipe` chooses a lane's recipe and records that lane's lock, signature,
 * progress and pattern context count. `onUpdateServer` first revalidates those locks, then runs
 * its own input balancing, then runs the inherited scheduler with native sorting switched off, and
 * finally refreshes the synced display state. Cached recipes drain aura through `auraStorage` and
 * report completions to `onLaneRecipeFinished`, which counts down the pattern context and releases
 * the lock. `acceptNatureAltarPattern` spreads an automation batch over lanes with full rollback.
 * Every method that indexes the per-lane arrays first calls `ensureProcessState`, which sizes them
 * to the tier's process count.
 */
package com.example.mekanismmagic.integration.naturesaura;

import com.example.mekanismmagic.api.IMekanismMagicAutomation;
import com.example.mekanismmagic.api.IRecipeItemDisplay;
import com.example.mekanismmagic.api.RecipeItemDisplayState;
import com.example.mekanismmagic.blockentity.DefaultMachineSideConfig;
import com.example.mekanismmagic.blockentity.NativeMachineUpgradeData;
import com.example.mekanismmagic.blockentity.PersistentInputMutationGuard;
import com.example.mekanismmagic.integration.arsnouveau.CatalystLibraryWindowSlot;
import com.example.mekanismmagic.upgrade.MagicUpgrades;

import de.ellpeck.naturesaura.api.aura.container.IAuraContainer;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.BooleanSupplier;

import mekanism.api.Action;
import mekanism.api.AutomationType;
import mekanism.api.IContentsListener;
import mekanism.api.RelativeSide;
import mekanism.api.Upgrade;
import mekanism.api.energy.IEnergyContainer;
import mekanism.api.inventory.IInventorySlot;
import mekanism.api.recipes.cache.CachedRecipe;
import mekanism.common.attachments.containers.item.AttachedItems;
import mekanism.common.capabilities.holder.slot.InventorySlotHelper;
import mekanism.common.content.blocktype.FactoryType;
import mekanism.common.inventory.container.MekanismContainer;
import mekanism.common.inventory.container.sync.SyncableInt;
import mekanism.common.inventory.container.sync.SyncableItemStack;
import mekanism.common.inventory.slot.BasicInventorySlot;
import mekanism.common.inventory.slot.EnergyInventorySlot;
import mekanism.common.lib.transmitter.TransmissionType;
import mekanism.common.recipe.IMekanismRecipeTypeProvider;
import mekanism.common.recipe.MekanismRecipeType;
import mekanism.common.recipe.lookup.monitor.FactoryRecipeCacheLookupMonitor;
import mekanism.common.tile.component.config.ConfigInfo;
import mekanism.common.tile.component.config.DataType;
import mekanism.common.tile.component.config.slot.InventorySlotInfo;
import mekanism.common.tile.factory.TileEntityItemToItemFactory;
import mekanism.common.upgrade.IUpgradeData;
import mekanism.common.util.MekanismUtils;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public final class NatureAltarFactoryBlockEntity extends TileEntityItemToItemFactory<NatureAltarFactoryRecipe>
        implements IMekanismMagicAutomation, IRecipeItemDisplay, NatureAltarAutomationHost, AuraSideModeHost {
    /**
     * Re-exposes the aura error constant of the cached recipe, so that the constructor's error
     * lists and `getWarningCheck` compare against the same instance the cached recipe reports.
     */
    public static final CachedRecipe.OperationTracker.RecipeError NOT_ENOUGH_AURA = AuraAwareNatureAltarCachedRecipe.NOT_ENOUGH_AURA;
    /**
     * NBT keys used by `saveAdditional` and `loadAdditional`; the two prefixes take the lane index
     * as a suffix inside the `LOCK_DATA` compound, for example "lane_0" and "signature_0" for the
     * first lane.
     */
    private static final String AURA_DATA = "nature_altar_factory_aura";
    private static final String LOCK_DATA = "nature_altar_factory_locks";
    private static final String LOCK_PREFIX = "lane_";
    private static final String SIGNATURE_PREFIX = "signature_";
    private static final String CONTEXT_REMAINING = "nature_altar_factory_context_remaining";
    private static final String REQUIRED_TICKS = "nature_altar_factory_required_ticks";
    private static final String PREFERRED_RECIPE = "nature_altar_preferred_recipe";
    private static final String CATALYST_SLOT_COUNT = "nature_altar_catalyst_slots";

    /**
     * Primary catalyst slot; it is also the factory's extra slot and the first entry of
     * `getCatalystStacks` when no library exists.
     */
    private BasicInventorySlot catalystSlot;
    private BasicInventorySlot secondCatalystSlot;
    /**
     * Holds catalysts beyond the two fixed slots and supplies paged window slots; null until
     * `addSlots` runs, which is why many accessors check it.
     */
    private NatureAltarCatalystLibrary catalystLibrary;
    private IContentsListener catalystListener;
    private NatureAuraStorageComponent auraStorage;
    /**
     * Per-lane lock: a null entry means the lane is free to pick any matching recipe.
     */
    private ResourceLocation[] lockedRecipes;
    /**
     * Signature of the locked recipe per lane, kept as "" rather than null so that `isBlank` and
     * `equals` calls never see null; blank means "not yet recorded".
     */
    private String[] lockedRecipeSignatures;
    /**
     * Remaining operations that a pattern-marked input has promised this lane; 0 means no pattern
     * context, and `ensureProcessState` and `loadAdditional` keep entries at 0 or above.
     */
    private int[] contextRemaining;
    /**
     * Ticks per operation for each lane, clamped to at least 1 so that `getScaledProgress` never
     * divides by zero.
     */
    private int[] requiredTicks;
    private ResourceLocation preferredRecipe;
    /**
     * Number of candidate recipes for the first ambiguous idle input, plus the output of the
     * currently preferred one; recomputed by `refreshRecipeChoiceDisplay` and synced to the client
     * through `addContainerTrackers`.
     */
    private int matchingRecipeCount;
    private ItemStack selectedRecipeOutput = ItemStack.EMPTY;
    /**
     * Set to true only around the `super.onUpdateServer()` call, so the inherited tick sees
     * `isSorting()` as false while this class does its own balancing just before.
     */
    private boolean suppressNativeSorting;
    /**
     * Both start at `Long.MIN_VALUE`, so the first server tick treats any other catalog version as
     * a change.
     */
    private long observedCatalogVersion = Long.MIN_VALUE;
    private long lastDisplayCatalogVersion = Long.MIN_VALUE;
    private final RecipeItemDisplayState recipeItemDisplay = new RecipeItemDisplayState();

    public NatureAltarFactoryBlockEntity(Holder<Block> block, BlockPos pos, BlockState state) {
        // Machine-wide errors: a shortage of energy or aura stalls every lane at once, so these
        // two are also listed separately from the per-lane errors.
        super(block, pos, state, List.of(CachedRecipe.OperationTracker.RecipeError.NOT_ENOUGH_ENERGY,
                CachedRecipe.OperationTracker.RecipeError.NOT_ENOUGH_INPUT,
                CachedRecipe.OperationTracker.RecipeError.NOT_ENOUGH_OUTPUT_SPACE,
                CachedRecipe.OperationTracker.RecipeError.INPUT_DOESNT_PRODUCE_OUTPUT, NOT_ENOUGH_AURA),
                Set.of(CachedRecipe.OperationTracker.RecipeError.NOT_ENOUGH_ENERGY, NOT_ENOUGH_AURA));
        // Sizes the lane arrays for the real tier. When the tier is null `ensureProcessState`
        // falls back to one lane, and on a later call it resizes with `Arrays.copyOf`, which keeps
        // the existing entries.
        ensureProcessState();
        // Aura capacity and transfer rate scale with the tier, and the default side mode is
        // `INPUT`. The callbacks mark the block entity changed, invalidate capabilities at this
        // position when a level exists, and wake stalled lanes through `wakeAuraRecipes`.
        this.auraStorage = new NatureAuraStorageComponent(this::getLevel, this::hasCreativeAuraUpgrade,
                () -> setChanged(), () -> { if (level != null) level.invalidateCapabilities(worldPosition); },
                this::wakeAuraRecipes, NatureAuraMachineConfig.altarFactoryCapacity(tier),
                NatureAuraMachineConfig.altarFactoryTransfer(tier), NatureAuraMachineBlockEntity.AuraSideMode.INPUT);
        ConfigInfo energyConfig = configComponent.getConfig(TransmissionType.ENERGY);
        // Energy is accepted as input on every relative side.
        if (energyConfig != null) for (RelativeSide side : RelativeSide.values()) energyConfig.setDataType(DataType.INPUT, side);
        ConfigInfo itemConfig = configComponent.getConfig(TransmissionType.ITEM);
        // Both catalyst slots are exposed together under the `EXTRA` data type with extract and
        // insert enabled; this is skipped when `addSlots` has not created the second slot.
        if (itemConfig != null && secondCatalystSlot != null) {
            itemConfig.addSlotInfo(DataType.EXTRA, new InventorySlotInfo(true, true, List.of(catalystSlot, secondCatalystSlot)));
        }
        // Runs after the `EXTRA` slot info has been registered above.
        DefaultMachineSideConfig.apply(configComponent);
    }

    @Override
    protected void addSlots(InventorySlotHelper builder, IContentsListener listener, IContentsListener monitor) {
        // The inherited input, output and energy slots are added first, so the catalyst slots and
        // window slots follow them in slot order.
        super.addSlots(builder, listener, monitor);
        // A single listener derived from the monitor is shared by both catalyst slots and the
        // catalyst library, so any catalyst change reports through the same path.
        catalystListener = markAllMonitorsChanged(monitor);
        // Extraction is allowed only for `MANUAL` access. Insertion is open to every automation
        // type, but the validator only accepts stacks that `NatureAuraRecipeBridge` recognises as
        // altar catalysts in the current level.
        catalystSlot = BasicInventorySlot.at((stack, automation) -> automation == AutomationType.MANUAL,
                (stack, automation) -> true, stack -> NatureAuraRecipeBridge.isAltarCatalyst(level, stack),
                catalystListener, NatureAltarFactoryLayout.CATALYST_SLOT_X, NatureAltarFactoryLayout.CATALYST_SLOT_Y);
        builder.addSlot(catalystSlot);
        secondCatalystSlot = BasicInventorySlot.at((stack, automation) -> automation == AutomationType.MANUAL,
                (stack, automation) -> true, stack -> NatureAuraRecipeBridge.isAltarCatalyst(level, stack),
                catalystListener, NatureAltarFactoryLayout.SECOND_CATALYST_SLOT_X,
                NatureAltarFactoryLayout.SECOND_CATALYST_SLOT_Y);
        builder.addSlot(secondCatalystSlot);
        // The library's layout width depends on the tier's screen width, and its change callback
        // forwards to the shared catalyst listener.
        catalystLibrary = new NatureAltarCatalystLibrary(this::getLevel, () -> NatureAltarFactoryLayout.imageWidth(tier),
                catalystListener::onContentsChanged);
        // Library window slots are registered after the two fixed catalyst slots.
        for (var slot : catalystLibrary.windowSlots()) builder.addSlot(slot);
        ensureProcessState();
    }

    protected IInventorySlot getExtraSlot() { return catalystSlot; }

    @Override
    protected NatureAltarFactoryRecipe findRecipe(int cacheIndex, ItemStack inStack, IInventorySlot fuelSlot, IInventorySlot outputSlot) {
        ensureProcessState();
        if (cacheIndex < 0 || cacheIndex >= tier.processes || inStack.isEmpty()) return null;
        ResourceLocation preferred = lockedRecipes[cacheIndex];
        // Only lanes holding both a lock and a positive pattern context are held to their locked
        // recipe. A failure returns null but keeps the lock, leaving `onUpdateServer` to either
        // quarantine or clear it.
        if (preferred != null && contextRemaining[cacheIndex] > 0) {
            ItemStack viewInput = NatureAuraRecipeBridge.recipeInputView(inStack);
            Optional<NatureAuraRecipeBridge.AltarRecipeView> lockedRecipe =
                    level == null ? Optional.empty() : NatureAuraRecipeScanner.find(level.getRecipeManager(), preferred);
            // The current signature becomes "" when the locked recipe is no longer in the catalog,
            // so the policy sees the missing recipe and a signature mismatch together.
            String currentSignature = lockedRecipe.map(NatureAuraRecipeBridge::recipeSignature).orElse("");
            boolean lockedMatches = lockedRecipe
                    .filter(recipe -> recipe.input().test(viewInput)).isPresent();
            if (!NatureAltarLockedContextPolicy.remainsValid(lockedRecipe.isPresent(), lockedMatches,
                    lockedRecipeSignatures[cacheIndex], currentSignature)) return null;
        }
        // Pattern-marked inputs may only run the exact recipe named by the marker. Unmarked inputs
        // go through the general lookup, which receives the catalysts, the lane lock and the
        // machine-wide `preferredRecipe`.
        boolean patternMarked = NatureAuraRecipeBridge.hasPatternRecipeMarker(inStack);
        ResourceLocation exactPatternRecipe = patternMarked
                ? NatureAuraRecipeBridge.patternRecipe(inStack) : null;
        java.util.Optional<NatureAuraRecipeBridge.AltarRecipeView> selected = patternMarked
                ? findExactAutomationRecipe(inStack, exactPatternRecipe)
                : NatureAuraRecipeBridge.findAltarRecipe(level, inStack, getCatalystStacks(), preferred, preferredRecipe);
        if (selected.isEmpty()) {
            // With no match, an unmarked lane drops its lock. A marked lane keeps its lock, so its
            // pattern context survives until the tick loop decides.
            if (!patternMarked && preferred != null) clearLaneLock(cacheIndex);
            return null;
        }
        ItemStack existingOutput = outputSlot == null ? ItemStack.EMPTY : outputSlot.getStack();
        ItemStack selectedOutput = selected.get().output();
        // The existing output must be the same item with the same components and have room for the
        // whole result. For example, 60 of a 64-stack plus an output of 5 gives 65 > 64, so the
        // lane waits.
        if (!existingOutput.isEmpty() && (!ItemStack.isSameItemSameComponents(existingOutput, selectedOutput)
                || existingOutput.getCount() + selectedOutput.getCount() > existingOutput.getMaxStackSize())) return null;
        ResourceLocation selectedId = selected.get().id();
        String selectedSignature = NatureAuraRecipeBridge.recipeSignature(selected.get());
        // The context counts as the same when the recipe id matches the lock and the stored
        // signature is either still blank or equal to the new one.
        boolean sameContext = selectedId.equals(preferred)
                && (lockedRecipeSignatures[cacheIndex].isBlank()
                || lockedRecipeSignatures[cacheIndex].equals(selectedSignature));
        // A locked lane with progress may not switch to a different recipe or signature; it stalls
        // rather than losing that progress.
        if (!sameContext && preferred != null && progress[cacheIndex] > 0) return null;
        if (!sameContext) {
            // By this point either the lane has no lock or its progress is 0. The policy decides
            // the new lock and progress, and the new signature is recorded with them.
            var resolved = NatureAltarFactoryLanePolicy.reconcile(preferred, selectedId, progress[cacheIndex]);
            lockedRecipes[cacheIndex] = resolved.lockedRecipe();
            progress[cacheIndex] = resolved.progress();
            lockedRecipeSignatures[cacheIndex] = selectedSignature;
            markForSave();
        } else if (lockedRecipeSignatures[cacheIndex].isBlank()) {
            lockedRecipeSignatures[cacheIndex] = selectedSignature;
            markForSave();
        }
        if (patternMarked) {
            // A fresh context takes the stack count, at least 1. An existing context grows to the
            // stack count but never shrinks: with 3 remaining and 5 items present it becomes 5.
            if (contextRemaining[cacheIndex] <= 0) {
                contextRemaining[cacheIndex] = Math.max(1, inStack.getCount());
            } else {
                contextRemaining[cacheIndex] = Math.max(contextRemaining[cacheIndex], inStack.getCount());
            }
            // The marker is stripped from the slot's live stack, not from `inStack`. The slot is
            // only written when stripping actually changed the stack, which avoids a contents
            // change on every lookup.
            ItemStack stripped = NatureAuraRecipeBridge.clearPatternRecipeMarker(inputSlots.get(cacheIndex).getStack());
            if (!ItemStack.isSameItemSameComponents(stripped, inputSlots.get(cacheIndex).getStack())) {
                inputSlots.get(cacheIndex).setStack(stripped);
            }
        }
        // Stamps the recipe with the current catalog version (0 without a level);
        // `isCachedRecipeValid` and the cached recipe's own check compare against it to detect
        // reloads.
        return new NatureAltarFactoryRecipe(selected.get(), level == null ? 0 : NatureAuraRecipeScanner.version(level.getRecipeManager()));
    }

    @Override
    protected NatureAltarFactoryRecipe getRecipeForInput(int cacheIndex, ItemStack inStack, IInventorySlot outputSlot, IInventorySlot secondary, boolean updateCache) {
        // Every lookup path shares `findRecipe`, so lock and context handling apply no matter
        // which entry point the inherited factory uses.
        return findRecipe(cacheIndex, inStack, catalystSlot, outputSlot);
    }

    public IMekanismRecipeTypeProvider getRecipeType() {
        return MekanismRecipeType.SMELTING;
    }

    public FactoryType getFactoryType() {
        return null;
    }

    @Override
    public boolean isSorting() {
        // While `suppressNativeSorting` is set, the inherited logic sees sorting as off even when
        // the player enabled it.
        return !suppressNativeSorting && super.isSorting();
    }

    @Override
    protected int getNeededInput(NatureAltarFactoryRecipe recipe, ItemStack inputStack) {
        // Each operation consumes exactly one input item, whatever the recipe.
        return 1;
    }

    protected boolean isCachedRecipeValid(CachedRecipe<NatureAltarFactoryRecipe> cached, ItemStack stack) {
        // A cached recipe stays valid only if the stripped input still passes the recipe test, a
        // level exists, the catalog version is unchanged, and the recipe id can still be found.
        return cached != null && cached.getRecipe() != null
                && cached.getRecipe().test(NatureAuraRecipeBridge.recipeInputView(stack))
                && level != null && cached.getRecipe().catalogVersion()
                == NatureAuraRecipeScanner.version(level.getRecipeManager())
                && NatureAuraRecipeScanner.find(level.getRecipeManager(),
                cached.getRecipe().altarRecipeId()).isPresent();
    }

    public boolean isItemValidForSlot(ItemStack stack) {
        return isValidAltarInput(stack);
    }

    public boolean isValidInputItem(ItemStack stack) {
        return isValidAltarInput(stack);
    }

    @Override
    public NatureAltarFactoryRecipe getRecipe(int cacheIndex) {
        if (cacheIndex < 0 || cacheIndex >= inputSlots.size()) return null;
        return findRecipe(cacheIndex, inputSlots.get(cacheIndex).getStack(), catalystSlot, outputSlots.get(cacheIndex));
    }

    @Override
    public CachedRecipe<NatureAltarFactoryRecipe> createNewCachedRecipe(NatureAltarFactoryRecipe recipe, int cacheIndex) {
        ensureProcessState();
        requiredTicks[cacheIndex] = Math.max(1, MekanismUtils.getTicks(this, recipe.duration()));
        return new AuraAwareNatureAltarCachedRecipe(recipe, recheckAllRecipeErrors[cacheIndex],
                inputHandlers[cacheIndex], outputHandlers[cacheIndex],
                () -> laneLockMatches(cacheIndex, recipe.altarRecipeId(), recipe.recipeSignature())
                        && level != null && recipe.catalogVersion()
                        == NatureAuraRecipeScanner.version(level.getRecipeManager()),
                this::hasCreativeAuraUpgrade,
                () -> { boolean sufficient = recipe.auraCost() <= 0 || auraStorage.drainExact(recipe.auraCost(), true);
                    if (!sufficient) auraStorage.setNotEnoughAura(true); return sufficient; },
                () -> hasCreativeAuraUpgrade() || recipe.auraCost() <= 0
                        || auraStorage.drainExact(recipe.auraCost(), false),
                () -> onLaneRecipeFinished(cacheIndex))
                .setCanHolderFunction(() -> canFunction() && laneLockMatches(cacheIndex, recipe.altarRecipeId(),
                        recipe.recipeSignature()))
                .setActive(active -> setActiveState(active, cacheIndex))
                .setEnergyRequirements(() -> MekanismUtils.getEnergyPerTick(this, NatureAuraMachineConfig.ALTAR_BASE_ENERGY_PER_TICK), energyContainer)
                .setRequiredTicks(() -> requiredTicks[cacheIndex])
                .setOperatingTicksChanged(value -> progress[cacheIndex] = value)
                .setErrorsChanged(errors -> this.errorTracker.onErrorsChanged(errors, cacheIndex))
                .setOnFinish(this::markForSave).setBaselineMaxOperations(() -> 1);
    }

    @Override
    protected boolean onUpdateServer() {
        ensureProcessState();
        auraStorage.refreshTypeState();
        long catalogVersion = level == null ? 0L : NatureAuraRecipeScanner.version(level.getRecipeManager());
        boolean catalogChanged = catalogVersion != observedCatalogVersion;
        // On a catalog change the library page is clamped and every lane's lookup monitor is told
        // to look up again, since cached recipes stamped with the old version no longer validate.
        if (catalogChanged) {
            observedCatalogVersion = catalogVersion;
            if (catalystLibrary != null && catalystLibrary.clampPage()) markForSave();
            if (recipeCacheLookupMonitors != null) {
                for (FactoryRecipeCacheLookupMonitor<NatureAltarFactoryRecipe> monitor : recipeCacheLookupMonitors) {
                    if (monitor != null) monitor.onChange();
                }
            }
        }
        // Revalidate lane locks and context counts before Mekanism's native scheduler runs.
        for (int process = 0; process < tier.processes; process++) {
            // The recipe view of the input is what gets tested against the locked recipe, and its
            // count is what bounds the context count.
            ItemStack source = NatureAuraRecipeBridge.recipeInputView(inputSlots.get(process).getStack());
            ResourceLocation locked = lockedRecipes[process];
            if (locked != null) {
                Optional<NatureAuraRecipeBridge.AltarRecipeView> recipe =
                        level == null ? Optional.empty() : NatureAuraRecipeScanner.find(level.getRecipeManager(), locked);
                // The context is valid only when the lane holds input and that input still matches
                // the locked recipe.
                boolean contextValid = !source.isEmpty() && recipe
                        .filter(value -> NatureAuraRecipeBridge.matchesLockedRecipe(value, source)).isPresent();
                String currentSignature = recipe.map(NatureAuraRecipeBridge::recipeSignature).orElse("");
                boolean lockedMatches = NatureAltarLockedContextPolicy.remainsValid(recipe.isPresent(),
                        contextValid, lockedRecipeSignatures[process], currentSignature);
                if (!lockedMatches) {
                    // If the policy quarantines an invalid lane, the lock is kept but progress
                    // drops to 0. Otherwise the lock, signature and context are cleared entirely.
                    if (NatureAltarLockedContextPolicy.quarantineInvalid(lockedMatches,
                            contextRemaining[process], source.getCount())) {
                        if (progress[process] != 0) {
                            progress[process] = 0;
                            markForSave();
                        }
                    } else {
                        clearLaneLock(process);
                    }
                } else if (lockedRecipeSignatures[process].isBlank()) {
                    lockedRecipeSignatures[process] = currentSignature;
                    markForSave();
                }
                // Lanes still locked with a positive context have the count clamped against the
                // items actually present, and it is saved only when the value changes.
                if (lockedRecipes[process] != null && contextRemaining[process] > 0) {
                    int clamped = NatureAltarContextCountPolicy.clampToInput(
                            contextRemaining[process], source.getCount());
                    if (clamped != contextRemaining[process]) {
                        contextRemaining[process] = clamped;
                        markForSave();
                    }
                }
            }
        }
        // Balancing runs only when the player enabled sorting, and it runs before the native step,
        // which has sorting suppressed, so lane moves respect locks, contexts and progress.
        boolean sortingChanged = super.isSorting() && NatureAltarFactoryAutoSplit.balance(level, inputSlots, outputSlots,
                getCatalystStacks(), preferredRecipe, lockedRecipes, lockedRecipeSignatures, contextRemaining, progress);
        if (sortingChanged) markForSave();
        suppressNativeSorting = true;
        boolean changed;
        // The `finally` resets the flag even if the inherited tick throws, so `isSorting` cannot
        // stay false afterwards.
        try {
            changed = super.onUpdateServer();
        } finally {
            suppressNativeSorting = false;
        }
        boolean hasInput = inputSlots.stream().anyMatch(slot -> !slot.getStack().isEmpty());
        // With every input empty, a leftover not-enough-aura flag is cleared so no stale warning
        // remains.
        if (!hasInput) auraStorage.setNotEnoughAura(false);
        boolean displayChanged = false;
        // A catalog reload drops the whole recipe display before it is rebuilt.
        if (catalogVersion != lastDisplayCatalogVersion) {
            lastDisplayCatalogVersion = catalogVersion;
            displayChanged = recipeItemDisplay.clear();
        }
        // Folds the catalog version, the catalyst list hash and the preferred recipe hash into one
        // revision with factor 31; a null preferred recipe contributes 0, and any change in these
        // inputs yields a new revision for the display.
        long displayContextRevision = 31L * catalogVersion + ItemStack.hashStackList(getCatalystStacks());
        displayContextRevision = 31L * displayContextRevision + (preferredRecipe == null ? 0 : preferredRecipe.hashCode());
        displayChanged |= hasInput ? recipeItemDisplay.updateFactory(
                inputSlots, getCatalystStack(), displayContextRevision, process -> true,
                process -> {
                    NatureAltarFactoryRecipe recipe = getRecipe(process);
                    return recipe == null || recipe.getOutputDefinition().isEmpty()
                            ? ItemStack.EMPTY : recipe.getOutputDefinition().getFirst();
                }) : recipeItemDisplay.clear();
        boolean choiceChanged = refreshRecipeChoiceDisplay();
        // Reports a change if any step changed something, so the caller knows the tick altered
        // state.
        return catalogChanged || sortingChanged || changed || displayChanged || choiceChanged;
    }

    @Override
    public void setStackInSlot(int slot, ItemStack stack, @Nullable Direction side) {
        IInventorySlot target = getInventorySlot(slot, side);
        // Writes into catalyst slots or library window slots must pass
        // `PersistentInputMutationGuard`; rejected writes are dropped without any other effect.
        if ((target == catalystSlot || target == secondCatalystSlot
                || catalystLibrary != null && catalystLibrary.isWindowSlot(target))
                && !PersistentInputMutationGuard.permits(target, stack)) return;
        super.setStackInSlot(slot, stack, side);
    }

    @Override
    public void addContainerTrackers(MekanismContainer container) {
        super.addContainerTrackers(container);
        auraStorage.addContainerTrackers(container);
        if (catalystLibrary != null) catalystLibrary.addContainerTrackers(container);
        for (int index = 0; index < tier.processes; index++) {
            // The loop index is copied into an effectively final local because the lambdas capture
            // it.
            int process = index;
            // The client clamps synced values to at least 1, so progress scaling on the client
            // never divides by zero.
            container.track(SyncableInt.create(() -> requiredTicks[process],
                    value -> requiredTicks[process] = Math.max(1, value)));
        }
        container.track(SyncableInt.create(this::getMatchingRecipeCount,
                value -> matchingRecipeCount = Math.max(0, value)));
        container.track(SyncableItemStack.create(this::getSelectedRecipeOutput,
                value -> selectedRecipeOutput = value == null ? ItemStack.EMPTY : value.copy()));
    }

    /**
     * Scales lane progress linearly; for example, progress 50 of 200 required ticks with `toScale`
     * 24 gives 6.0. Out-of-range lanes return 0.
     */
    public double getScaledProgress(int toScale, int cacheIndex) {
        ensureProcessState();
        return cacheIndex >= 0 && cacheIndex < progress.length && requiredTicks[cacheIndex] > 0
                ? (double) progress[cacheIndex] * toScale / requiredTicks[cacheIndex] : 0;
    }

    public ItemStack getCatalystStack() {
        return catalystSlot == null ? ItemStack.EMPTY : catalystSlot.getStack();
    }

    public List<ItemStack> getCatalystStacks() {
        // With a library, the library builds the full list from both fixed slots. Without one, the
        // list holds the primary catalyst, followed by the second when that slot exists.
        return catalystLibrary != null
                ? catalystLibrary.stacks(getCatalystStack(), secondCatalystSlot == null ? ItemStack.EMPTY : secondCatalystSlot.getStack())
                : secondCatalystSlot == null ? List.of(getCatalystStack())
                : List.of(getCatalystStack(), secondCatalystSlot.getStack());
    }

    /**
     * Without a library the defaults are page 0 of 1 with no visible slots, and cycling does
     * nothing.
     */
    public int catalystPage() { return catalystLibrary == null ? 0 : catalystLibrary.page(); }
    public int catalystPageCount() { return catalystLibrary == null ? 1 : catalystLibrary.pageCount(); }
    public int catalystVisibleSlotCount() { return catalystLibrary == null ? 0 : catalystLibrary.visibleSlotCount(); }
    public void cycleCatalystPage(int delta) { if (catalystLibrary != null) catalystLibrary.cyclePage(delta); }

    public void setCatalystLibraryOpen(boolean open) {
        if (catalystLibrary != null) catalystLibrary.setOpen(open);
    }

    public ItemStack catalystPageStack(int pageSlot) {
        return catalystLibrary == null ? ItemStack.EMPTY : catalystLibrary.pageStack(pageSlot);
    }

    public List<CatalystLibraryWindowSlot> catalystLibraryWindowSlots() {
        return catalystLibrary == null ? List.of() : catalystLibrary.windowSlots();
    }

    public int getMatchingRecipeCount() { return matchingRecipeCount; }
    public ItemStack getSelectedRecipeOutput() { return selectedRecipeOutput.copy(); }

    /**
     * Server-only. It considers only idle lanes (no context, no progress), moves `preferredRecipe`
     * to the next candidate of the first ambiguous input, and returns early when there is nothing
     * to cycle or the choice stays the same.
     */
    public void cycleMatchingRecipe() {
        if (level == null || level.isClientSide || inputSlots == null) return;
        ensureProcessState();
        List<ItemStack> inputs = inputSlots.stream().map(IInventorySlot::getStack).toList();
        List<ItemStack> catalysts = getCatalystStacks();
        Optional<NatureAltarRecipeChoices.Choice> choices = NatureAltarRecipeChoices.firstAmbiguous(
                level, inputs, catalysts, lane -> contextRemaining[lane] == 0 && progress[lane] == 0);
        if (choices.isEmpty()) return;
        ResourceLocation next = choices.get().next(level, catalysts, preferredRecipe);
        if (next.equals(preferredRecipe)) return;
        preferredRecipe = next;
        // Releases locks on idle, unmarked lanes so they re-select under the new preference. Lanes
        // with a pattern marker, a context or progress keep their lock.
        for (int lane = 0; lane < tier.processes; lane++) {
            if (lockedRecipes[lane] != null && contextRemaining[lane] == 0 && progress[lane] == 0
                    && !NatureAuraRecipeBridge.hasPatternRecipeMarker(inputSlots.get(lane).getStack())) {
                clearLaneLock(lane);
            }
        }
        // Lookup monitors are told to re-check, and an update packet is sent so clients see the
        // new choice without waiting for a later sync.
        if (recipeCacheLookupMonitors != null) {
            for (FactoryRecipeCacheLookupMonitor<NatureAltarFactoryRecipe> monitor : recipeCacheLookupMonitors) {
                if (monitor != null) monitor.onChange();
            }
        }
        refreshRecipeChoiceDisplay();
        markForSave();
        sendUpdatePacket();
    }

    /**
     * Recomputes the candidate count and selected output for the first ambiguous idle input,
     * giving 0 and `EMPTY` when none is ambiguous. Returns true only when either value changed.
     */
    private boolean refreshRecipeChoiceDisplay() {
        if (inputSlots == null) return false;
        ensureProcessState();
        List<ItemStack> inputs = inputSlots.stream().map(IInventorySlot::getStack).toList();
        List<ItemStack> catalysts = getCatalystStacks();
        Optional<NatureAltarRecipeChoices.Choice> choices = NatureAltarRecipeChoices.firstAmbiguous(
                level, inputs, catalysts, lane -> contextRemaining[lane] == 0 && progress[lane] == 0);
        int nextCount = choices.map(choice -> choice.recipes().size()).orElse(0);
        ItemStack nextOutput = choices
                .map(choice -> choice.selectedOutput(level, catalysts, preferredRecipe))
                .orElse(ItemStack.EMPTY);
        if (nextCount == matchingRecipeCount && ItemStack.matches(nextOutput, selectedRecipeOutput)) {
            return false;
        }
        matchingRecipeCount = nextCount;
        selectedRecipeOutput = nextOutput;
        return true;
    }

    @Override public int getStoredAura() { return auraStorage.getStoredAura(); }
    @Override public int getAuraCapacity() { return auraStorage.getAuraCapacity(); }
    @Override public int getAuraColor() { return auraStorage.getAuraColor(); }
    public boolean hasAuraTypeMismatch() { return auraStorage.hasAuraTypeMismatch(); }
    /**
     * Uses lane 0's native warning check, and only while some lane holds input.
     */
    public boolean hasNotEnoughAura() { return hasAnyFactoryWarningContext() && super.getWarningCheck(NOT_ENOUGH_AURA, 0).getAsBoolean(); }
    @Nullable public IAuraContainer getAuraContainer(@Nullable Direction side) { return auraStorage.getAuraContainer(side); }
    @Override public NatureAuraMachineBlockEntity.AuraSideMode getAuraSideMode(Direction side) { return auraStorage.getAuraSideMode(side); }
    public void cycleAuraSideMode(int ordinal) { auraStorage.cycleAuraSideMode(ordinal); }
    @Override public void setAuraSideMode(Direction side, NatureAuraMachineBlockEntity.AuraSideMode mode) { auraStorage.setAuraSideMode(side, mode); }
    @Override public void setAuraSideModes(Map<Direction, NatureAuraMachineBlockEntity.AuraSideMode> modes) {
        auraStorage.setAuraSideModes(modes);
    }
    @Override public boolean isCreativeAuraActive() { return auraStorage.isCreativeAuraActive(); }
    /**
     * False when no upgrade component exists; otherwise true when at least one creative magic
     * upgrade is installed.
     */
    private boolean hasCreativeAuraUpgrade() { return getComponent() != null && getComponent().getUpgrades(MagicUpgrades.creativeMagic()) > 0; }
    private boolean isValidAltarInput(ItemStack stack) { return NatureAuraRecipeBridge.isAltarInput(level, stack); }

    /**
     * Clears the not-enough-aura flag and unpauses every lane's lookup monitor, so stalled lanes
     * retry after aura arrives or upgrades change.
     */
    private void wakeAuraRecipes() {
        if (auraStorage != null) auraStorage.setNotEnoughAura(false);
        if (recipeCacheLookupMonitors != null) {
            for (FactoryRecipeCacheLookupMonitor<NatureAltarFactoryRecipe> monitor : recipeCacheLookupMonitors) {
                if (monitor != null) monitor.unpause();
            }
        }
    }
    private boolean laneLockMatches(int lane, ResourceLocation locked, String signature) {
        ensureProcessState();
        // Both the recipe id and the signature must match the lane's current lock; a null
        // signature or an out-of-range lane never matches.
        return lane >= 0 && lane < lockedRecipes.length && locked.equals(lockedRecipes[lane])
                && signature != null && signature.equals(lockedRecipeSignatures[lane]);
    }
    /**
     * Resets a lane to the policy's completed state, blanks its signature and zeroes its context.
     * Out-of-range indices are ignored.
     */
    private void clearLaneLock(int cacheIndex) {
        if (cacheIndex < 0 || cacheIndex >= lockedRecipes.length) return;
        var completed = NatureAltarFactoryLanePolicy.<ResourceLocation>completed();
        lockedRecipes[cacheIndex] = completed.lockedRecipe();
        lockedRecipeSignatures[cacheIndex] = "";
        contextRemaining[cacheIndex] = 0;
        progress[cacheIndex] = completed.progress();
        markForSave();
    }

    /**
     * A lane with a pattern context counts down through the policy and keeps its lock while the
     * count stays positive. Lanes without a context, or whose count reaches 0, lose their lock
     * after the operation, so the next operation re-selects.
     */
    private void onLaneRecipeFinished(int cacheIndex) {
        if (cacheIndex < 0 || cacheIndex >= contextRemaining.length) return;
        if (contextRemaining[cacheIndex] > 0) {
            contextRemaining[cacheIndex] =
                    NatureAltarContextCountPolicy.afterCompletion(contextRemaining[cacheIndex]);
            if (contextRemaining[cacheIndex] > 0) {
                markForSave();
                return;
            }
        }
        clearLaneLock(cacheIndex);
    }
    /**
     * Resizing with `Arrays.copyOf` keeps the existing lanes and pads new ones. For example, going
     * from 3 to 5 lanes keeps lanes 0 to 2 and gives lanes 3 and 4 a null lock, a "" signature,
     * context 0 and 1 required tick. The normalisation loops run only when an array is created or
     * resized.
     */
    private void ensureProcessState() {
        int count = tier == null ? 1 : tier.processes;
        if (lockedRecipes == null || lockedRecipes.length != count) {
            lockedRecipes = lockedRecipes == null ? new ResourceLocation[count] : Arrays.copyOf(lockedRecipes, count);
        }
        if (lockedRecipeSignatures == null || lockedRecipeSignatures.length != count) {
            lockedRecipeSignatures = lockedRecipeSignatures == null ? new String[count]
                    : Arrays.copyOf(lockedRecipeSignatures, count);
            for (int index = 0; index < lockedRecipeSignatures.length; index++) {
                if (lockedRecipeSignatures[index] == null) lockedRecipeSignatures[index] = "";
            }
        }
        if (contextRemaining == null || contextRemaining.length != count) {
            contextRemaining = contextRemaining == null ? new int[count] : Arrays.copyOf(contextRemaining, count);
            for (int index = 0; index < contextRemaining.length; index++) contextRemaining[index] = Math.max(0,
                    contextRemaining[index]);
        }
        if (requiredTicks == null || requiredTicks.length != count) {
            requiredTicks = requiredTicks == null ? new int[count] : Arrays.copyOf(requiredTicks, count);
            for (int index = 0; index < requiredTicks.length; index++) requiredTicks[index] = Math.max(1, requiredTicks[index]);
        }
    }

    @Override
    public NatureAltarFactoryUpgradeData getUpgradeData(HolderLookup.Provider lookupProvider) {
        ensureProcessState();
        EnergyInventorySlot currentEnergySlot = null;
        // Takes the first energy inventory slot found, or null if there is none.
        for (IInventorySlot slot : getInventorySlots(null)) {
            if (slot instanceof EnergyInventorySlot energySlot) {
                currentEnergySlot = energySlot;
                break;
            }
        }
        // Captures the aura snapshot, every catalyst, the preferred recipe and all per-lane
        // arrays, so a tier upgrade carries lane locks and contexts over.
        return NativeMachineUpgradeData.capture(new NatureAltarFactoryUpgradeData(lookupProvider, redstone, getControlType(),
                energyContainer, progress, currentEnergySlot, inputSlots, outputSlots, isSorting(), getComponents(),
                auraStorage.snapshot(), getCatalystStacks(), preferredRecipe, lockedRecipes, lockedRecipeSignatures,
                contextRemaining, requiredTicks), this, lookupProvider);
    }

    @Override
    public void parseUpgradeData(HolderLookup.Provider lookupProvider, IUpgradeData upgradeData) {
        // Energy is read from the incoming data first and written back after both restore steps,
        // so the final energy is the one the data carried.
        long retainedEnergy = upgradeData instanceof NatureAltarFactoryUpgradeData retained
                ? retained.energyContainer.getEnergy() : 0L;
        super.parseUpgradeData(lookupProvider, upgradeData);
        NativeMachineUpgradeData.restore(upgradeData, this, lookupProvider);
        // The altar-specific fields are restored only from altar upgrade data; other data stops
        // after the generic restore.
        if (!(upgradeData instanceof NatureAltarFactoryUpgradeData altar)) return;
        energyContainer.setEnergy(retainedEnergy);
        ensureProcessState(); auraStorage.restore(altar.aura());
        // Index 0 and index 1 of the carried catalysts fill the two fixed slots, and the library
        // receives the whole list through `replaceOverflow`.
        if (catalystSlot != null) catalystSlot.setStack(altar.catalyst(0));
        if (secondCatalystSlot != null) secondCatalystSlot.setStack(altar.catalyst(1));
        if (catalystLibrary != null) catalystLibrary.replaceOverflow(altar.catalysts());
        preferredRecipe = altar.preferredRecipe();
        // Each copy uses the shorter length: lanes beyond the carried data keep their defaults,
        // and extra carried lanes are dropped.
        System.arraycopy(altar.lockedRecipes(), 0, lockedRecipes, 0,
                Math.min(lockedRecipes.length, altar.lockedRecipes().length));
        System.arraycopy(altar.lockedRecipeSignatures(), 0, lockedRecipeSignatures, 0,
                Math.min(lockedRecipeSignatures.length, altar.lockedRecipeSignatures().length));
        System.arraycopy(altar.contextRemaining(), 0, contextRemaining, 0,
                Math.min(contextRemaining.length, altar.contextRemaining().length));
        System.arraycopy(altar.requiredTicks(), 0, requiredTicks, 0,
                Math.min(requiredTicks.length, altar.requiredTicks().length));
        // The copied ticks are clamped to at least 1.
        for (int index = 0; index < requiredTicks.length; index++) requiredTicks[index] = Math.max(1, requiredTicks[index]);
    }

    @Override
    public void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries); ensureProcessState();
        auraStorage.save(tag, AURA_DATA, registries);
        CompoundTag locks = new CompoundTag();
        // Lock and signature keys are written only for locked lanes, so a missing key on load
        // means the lane is unlocked.
        for (int index = 0; index < lockedRecipes.length; index++) {
            if (lockedRecipes[index] != null) {
                locks.putString(LOCK_PREFIX + index, lockedRecipes[index].toString());
                locks.putString(SIGNATURE_PREFIX + index, lockedRecipeSignatures[index]);
            }
        }
        // Context counts and required ticks are saved as whole arrays, one entry per lane.
        tag.put(LOCK_DATA, locks); tag.putIntArray(CONTEXT_REMAINING, contextRemaining);
        tag.putIntArray(REQUIRED_TICKS, requiredTicks);
        if (preferredRecipe != null) tag.putString(PREFERRED_RECIPE, preferredRecipe.toString());
        tag.putInt(CATALYST_SLOT_COUNT, NatureAltarCatalystLibrary.SAVED_CATALYST_SLOTS);
        if (catalystLibrary != null) catalystLibrary.save(tag, registries);
    }

    @Override
    public void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        // The legacy tag is migrated before the inherited load reads the inventory from it.
        super.loadAdditional(migrateLegacyInventoryTag(tag), registries);
        // The library loads before `ensureProcessState`, and then the lane state is reset below,
        // so keys missing from the tag leave lanes unlocked with no context.
        if (catalystLibrary != null) catalystLibrary.load(tag, registries); ensureProcessState();
        auraStorage.load(tag, AURA_DATA, registries);
        preferredRecipe = ResourceLocation.tryParse(tag.getString(PREFERRED_RECIPE));
        Arrays.fill(lockedRecipes, null); Arrays.fill(lockedRecipeSignatures, "");
        Arrays.fill(contextRemaining, 0); CompoundTag locks = tag.getCompound(LOCK_DATA);
        for (int index = 0; index < lockedRecipes.length; index++) {
            String text = locks.getString(LOCK_PREFIX + index);
            // Blank text, unparsable text, or an id whose path is blank all leave the lane
            // unlocked; a signature is read only for lanes that parsed a lock.
            ResourceLocation parsed = text.isBlank() ? null : ResourceLocation.tryParse(text);
            lockedRecipes[index] = parsed == null || parsed.getPath().isBlank() ? null : parsed;
            if (lockedRecipes[index] != null) {
                lockedRecipeSignatures[index] = locks.getString(SIGNATURE_PREFIX + index);
            }
        }
        // A shorter saved array leaves the remaining lanes at the 0 set above, and negative
        // entries are clamped to 0.
        int[] saved = tag.getIntArray(CONTEXT_REMAINING);
        System.arraycopy(saved, 0, contextRemaining, 0, Math.min(saved.length, contextRemaining.length));
        for (int index = 0; index < contextRemaining.length; index++) {
            contextRemaining[index] = Math.max(0, contextRemaining[index]);
        }
        // Saved ticks overwrite lanes up to the shorter length, and every entry is clamped to at
        // least 1.
        int[] ticks = tag.getIntArray(REQUIRED_TICKS);
        System.arraycopy(ticks, 0, requiredTicks, 0, Math.min(ticks.length, requiredTicks.length));
        for (int index = 0; index < requiredTicks.length; index++) {
            requiredTicks[index] = Math.max(1, requiredTicks[index]);
        }
    }

    /**
     * Without a library the tag is passed through unchanged. Otherwise the migration receives all
     * inventory slots, the second catalyst slot and the first library window slot.
     */
    private CompoundTag migrateLegacyInventoryTag(CompoundTag tag) {
        return catalystLibrary == null ? tag : NatureAltarCatalystMigration.factoryWorldTag(tag, getInventorySlots(null),
                secondCatalystSlot, catalystLibrary.windowSlots().getFirst());
    }

    @Override
    public void applyInventorySlots(BlockEntity.DataComponentInput input, List<IInventorySlot> slots, AttachedItems contents) {
        NatureAltarCatalystMigration.applyPhysicalItemSlots(slots,
                NatureAltarCatalystMigration.factoryAttachment(
                        contents, slots, secondCatalystSlot, catalystLibrary.windowSlots().getFirst()), catalystLibrary);
    }

    public AttachedItems collectInventorySlots(DataComponentMap.Builder builder, List<IInventorySlot> slots) {
        return NatureAltarCatalystMigration.collectPhysicalItemSlots(builder, slots, catalystLibrary);
    }

    @Override
    public CompoundTag getReducedUpdateTag(HolderLookup.Provider registries) {
        // The recipe display state travels in the reduced update tag and is read back in
        // `handleUpdateTag`.
        CompoundTag tag = super.getReducedUpdateTag(registries);
        recipeItemDisplay.writeUpdateTag(tag, registries);
        return tag;
    }

    @Override
    public void handleUpdateTag(CompoundTag tag, HolderLookup.Provider registries) {
        super.handleUpdateTag(tag, registries);
        recipeItemDisplay.readUpdateTag(tag, registries);
    }

    @Override
    public RecipeItemDisplayState mekanismMagicRecipeItemDisplay() {
        return recipeItemDisplay;
    }

    @Override
    public net.minecraft.resources.ResourceLocation mekanismMagicMachineId() {
        // The machine id is the registry key of the current block.
        return BuiltInRegistries.BLOCK.getKey(getBlockState().getBlock());
    }

    @Override
    public List<IInventorySlot> mekanismMagicPatternInputs() {
        // Returns unmodifiable copies, so automation callers cannot change the factory's own slot
        // lists.
        return inputSlots == null ? List.of() : List.copyOf(inputSlots);
    }

    @Override
    public List<IInventorySlot> mekanismMagicPatternOutputs() {
        return outputSlots == null ? List.of() : List.copyOf(outputSlots);
    }

    @Override
    public List<IInventorySlot> mekanismMagicPersistentInputs() {
        // With a library, the library decides which slots count as persistent catalyst inputs.
        // Otherwise it is the fixed catalyst slots that exist.
        return catalystLibrary != null ? catalystLibrary.persistentInputs(catalystSlot, secondCatalystSlot)
                : catalystSlot == null ? List.of()
                : secondCatalystSlot == null ? List.of(catalystSlot) : List.of(catalystSlot, secondCatalystSlot);
    }

    @Override
    public boolean mekanismMagicGroupParallelItemInputs() { return true; }

    @Override
    public boolean mekanismMagicSupportsPatternAutomation() { return true; }

    @Override
    public boolean acceptNatureAltarPattern(ResourceLocation recipeId, ItemStack source) {
        ensureProcessState();
        if (level == null || recipeId == null || source == null || source.isEmpty() || inputSlots == null) return false;
        Optional<NatureAuraRecipeBridge.AltarRecipeView> selected = findExactAutomationRecipe(source, recipeId);
        if (selected.isEmpty()) return false;
        String proposedSignature = NatureAuraRecipeBridge.recipeSignature(selected.get());
        ItemStack cleanSource = NatureAuraRecipeBridge.recipeInputView(source);
        int requested = cleanSource.getCount();
        int[] capacities = new int[tier.processes];
        for (int lane = 0; lane < tier.processes; lane++) {
            ResourceLocation locked = lockedRecipes[lane];
            ItemStack currentStack = inputSlots.get(lane).getStack();
            // A lane is compatible only when it is already locked to this recipe id with the same
            // signature.
            boolean compatibleContext = recipeId.equals(locked)
                    && proposedSignature.equals(lockedRecipeSignatures[lane]);
            // A lane is skipped, leaving its capacity at 0, if it has progress on another context,
            // or if it holds items that belong to another context or to no active context.
            if ((progress[lane] > 0 && !compatibleContext)
                    || !currentStack.isEmpty() && (!compatibleContext || contextRemaining[lane] <= 0)) continue;
            // Capacity is what a simulated external insert accepts; for example, a request of 16
            // that leaves a remainder of 6 gives the lane a capacity of 10.
            ItemStack probe = cleanSource.copyWithCount(requested);
            ItemStack remainder = inputSlots.get(lane).insertItem(probe, Action.SIMULATE, AutomationType.EXTERNAL);
            capacities[lane] = requested - remainder.getCount();
        }
        int[] plan = NatureAltarAutomationBatchPolicy.plan(requested, capacities);
        // A null plan means the split is not possible, and the method returns before anything has
        // changed.
        if (plan == null) return false;
        // The snapshot of inputs, locks, signatures and contexts is taken before any real insert,
        // so every failure path can put all lanes back.
        ItemStack[] previousInputs = new ItemStack[tier.processes];
        ResourceLocation[] previousLocks = Arrays.copyOf(lockedRecipes, lockedRecipes.length);
        String[] previousSignatures = Arrays.copyOf(lockedRecipeSignatures, lockedRecipeSignatures.length);
        int[] previousContexts = Arrays.copyOf(contextRemaining, contextRemaining.length);
        for (int lane = 0; lane < tier.processes; lane++) previousInputs[lane] = inputSlots.get(lane).getStack().copy();
        try {
            for (int lane = 0; lane < tier.processes; lane++) {
                int amount = plan[lane];
                if (amount <= 0) continue;
                ItemStack insert = cleanSource.copyWithCount(amount);
                ItemStack remainder = inputSlots.get(lane)
                        .insertItem(insert, Action.EXECUTE, AutomationType.EXTERNAL);
                // A partial insert at execute time undoes the whole batch, including lanes already
                // filled in this call.
                if (!remainder.isEmpty()) {
                    restoreAutomatedInputState(previousInputs, previousLocks, previousSignatures, previousContexts);
                    return false;
                }
                int updatedContext =
                        NatureAltarContextCountPolicy.onAccepted(contextRemaining[lane], amount);
                // A negative count from the policy rejects the batch and triggers the same
                // rollback.
                if (updatedContext < 0) {
                    restoreAutomatedInputState(previousInputs, previousLocks, previousSignatures, previousContexts);
                    return false;
                }
                lockedRecipes[lane] = recipeId;
                lockedRecipeSignatures[lane] = proposedSignature;
                contextRemaining[lane] = updatedContext;
                // Unpausing the lane's lookup monitor makes it pick up the new input without
                // waiting for another change.
                if (recipeCacheLookupMonitors != null && lane < recipeCacheLookupMonitors.length
                        && recipeCacheLookupMonitors[lane] != null) {
                    recipeCacheLookupMonitors[lane].unpause();
                }
            }
            markForSave();
            return true;
        } catch (RuntimeException | Error error) {
            restoreAutomatedInputState(previousInputs, previousLocks, previousSignatures, previousContexts);
            throw error;
        }
    }

    private void restoreAutomatedInputState(
            ItemStack[] inputs, ResourceLocation[] recipes, String[] signatures, int[] contexts) {
        // Restores each lane's input stack and copies the saved locks, signatures and contexts
        // back, using the shorter array length.
        for (int lane = 0; lane < tier.processes; lane++) {
            inputSlots.get(lane).setStack(inputs[lane]);
        }
        System.arraycopy(recipes, 0, lockedRecipes, 0, Math.min(recipes.length, lockedRecipes.length));
        System.arraycopy(signatures, 0, lockedRecipeSignatures, 0,
                Math.min(signatures.length, lockedRecipeSignatures.length));
        System.arraycopy(contexts, 0, contextRemaining, 0,
                Math.min(contexts.length, contextRemaining.length));
        markForSave();
    }

    /**
     * If the stack carries a pattern marker, the marker must name this same recipe. The
     * marker-stripped input must pass the recipe's ingredient test, and a catalyst is checked only
     * when the recipe requires one.
     */
    private Optional<NatureAuraRecipeBridge.AltarRecipeView> findExactAutomationRecipe(
            ItemStack source, ResourceLocation recipeId) {
        if (level == null || recipeId == null || source == null || source.isEmpty()) return Optional.empty();
        if (NatureAuraRecipeBridge.hasPatternRecipeMarker(source)
                && !NatureAuraRecipeBridge.patternMarkerMatchesRecipe(level, source, recipeId)) {
            return Optional.empty();
        }
        ItemStack viewInput = NatureAuraRecipeBridge.recipeInputView(source);
        return NatureAuraRecipeScanner.find(level.getRecipeManager(), recipeId)
                .filter(recipe -> recipe.input().test(viewInput))
                .filter(recipe -> !recipe.requiresCatalyst()
                        || NatureAuraRecipeBridge.hasMatchingCatalyst(recipe, getCatalystStacks()));
    }

    @Override
    public IEnergyContainer mekanismMagicEnergyContainer() { return energyContainer; }

    @Override
    public boolean mekanismMagicIsBusy() {
        // Counts as busy when there are no lanes or every lane holds a full stack; a single empty
        // or partly filled lane makes it not busy.
        return inputSlots == null || inputSlots.isEmpty() || inputSlots.stream().allMatch(
                slot -> !slot.getStack().isEmpty() && slot.getStack().getCount() >= slot.getStack().getMaxStackSize());
    }

    public boolean hasFactoryWarningContext(int processIndex) {
        // Per-lane warnings are shown only for lanes that hold input.
        return processIndex >= 0 && processIndex < inputSlots.size()
                && !inputSlots.get(processIndex).getStack().isEmpty();
    }

    private boolean hasAnyFactoryWarningContext() {
        return inputSlots.stream().anyMatch(slot -> !slot.getStack().isEmpty());
    }

    @Override
    public BooleanSupplier getWarningCheck(CachedRecipe.OperationTracker.RecipeError error, int cacheIndex) {
        BooleanSupplier nativeWarning = super.getWarningCheck(error, cacheIndex);
        // Energy and aura are the machine-wide errors from the constructor, so their warnings
        // depend on any lane holding input rather than on this lane.
        if (error == NOT_ENOUGH_AURA) return () -> hasAnyFactoryWarningContext() && nativeWarning.getAsBoolean();
        if (error == CachedRecipe.OperationTracker.RecipeError.NOT_ENOUGH_ENERGY) {
            return () -> hasAnyFactoryWarningContext() && nativeWarning.getAsBoolean();
        }
        return () -> hasFactoryWarningContext(cacheIndex) && nativeWarning.getAsBoolean();
    }

    @Override
    public void recalculateUpgrades(Upgrade upgrade) {
        super.recalculateUpgrades(upgrade);
        // The null guards skip this during construction. For speed changes, required ticks are
        // recomputed from each lane's locked recipe, and unlocked lanes fall back to 1 until
        // `createNewCachedRecipe` sets a real value.
        if (upgrade == Upgrade.SPEED && auraStorage != null && requiredTicks != null && inputSlots != null) {
            ensureProcessState();
            for (int process = 0; process < tier.processes; process++) {
                ResourceLocation preferred = lockedRecipes[process];
                Optional<NatureAuraRecipeBridge.AltarRecipeView> recipe = level == null || preferred == null
                        ? Optional.empty() : NatureAuraRecipeScanner.find(level.getRecipeManager(), preferred);
                requiredTicks[process] = recipe.isEmpty() ? 1 : Math.max(1, MekanismUtils.getTicks(this, recipe.get().duration()));
            }
            wakeAuraRecipes(); markForSave();
        }
        // Adding or removing creative magic changes the aura checks, so stalled lanes are woken to
        // re-check.
        if (upgrade == MagicUpgrades.creativeMagic() && auraStorage != null) wakeAuraRecipes();
    }
}
