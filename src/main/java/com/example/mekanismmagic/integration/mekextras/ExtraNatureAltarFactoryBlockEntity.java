/*
 * Runs Nature's Aura altar recipes in a Mekanism Extras item-to-item factory, with one lane per
 * tier process, powered by energy and by aura held in an internal storage component, using two
 * catalyst slots plus a paged catalyst library. Each lane can be locked to a recipe id and
 * signature: findRecipe chooses and checks the recipe, and createNewCachedRecipe ties aura
 * draining and lock checks into Mekanism's cached-recipe loop. Each server tick, onUpdateServer
 * revalidates locks, lets the auto split rebalance lanes, and then runs the parent tick with
 * native sorting suppressed. Pattern automation fills lanes through acceptNatureAltarPattern,
 * which sets locks and context counts and rolls every change back on failure. The per-lane arrays
 * are sized by ensureProcessState and persist through NBT, tier upgrade data and client sync.
 */
package com.example.mekanismmagic.integration.mekextras;

import com.example.mekanismmagic.api.IMekanismMagicAutomation;
import com.example.mekanismmagic.api.IRecipeItemDisplay;
import com.example.mekanismmagic.api.RecipeItemDisplayState;
import com.example.mekanismmagic.blockentity.DefaultMachineSideConfig;
import com.example.mekanismmagic.blockentity.NativeMachineUpgradeData;
import com.example.mekanismmagic.blockentity.PersistentInputMutationGuard;
import com.example.mekanismmagic.integration.arsnouveau.CatalystLibraryWindowSlot;
import com.example.mekanismmagic.integration.naturesaura.AuraAwareNatureAltarCachedRecipe;
import com.example.mekanismmagic.integration.naturesaura.AuraSideModeHost;
import com.example.mekanismmagic.integration.naturesaura.NatureAltarAutomationBatchPolicy;
import com.example.mekanismmagic.integration.naturesaura.NatureAltarAutomationHost;
import com.example.mekanismmagic.integration.naturesaura.NatureAltarCatalystLibrary;
import com.example.mekanismmagic.integration.naturesaura.NatureAltarCatalystMigration;
import com.example.mekanismmagic.integration.naturesaura.NatureAltarContextCountPolicy;
import com.example.mekanismmagic.integration.naturesaura.NatureAltarFactoryAutoSplit;
import com.example.mekanismmagic.integration.naturesaura.NatureAltarFactoryLanePolicy;
import com.example.mekanismmagic.integration.naturesaura.NatureAltarFactoryLayout;
import com.example.mekanismmagic.integration.naturesaura.NatureAltarFactoryRecipe;
import com.example.mekanismmagic.integration.naturesaura.NatureAltarFactoryUpgradeData;
import com.example.mekanismmagic.integration.naturesaura.NatureAltarLockedContextPolicy;
import com.example.mekanismmagic.integration.naturesaura.NatureAltarRecipeChoices;
import com.example.mekanismmagic.integration.naturesaura.NatureAuraMachineBlockEntity;
import com.example.mekanismmagic.integration.naturesaura.NatureAuraMachineConfig;
import com.example.mekanismmagic.integration.naturesaura.NatureAuraRecipeBridge;
import com.example.mekanismmagic.integration.naturesaura.NatureAuraRecipeScanner;
import com.example.mekanismmagic.integration.naturesaura.NatureAuraStorageComponent;
import com.example.mekanismmagic.upgrade.MagicUpgrades;
import com.jerry.mekextras.common.tile.factory.TileEntityExtraItemToItemFactory;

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
import mekanism.api.recipes.cache.CachedRecipe.OperationTracker;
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

public final class ExtraNatureAltarFactoryBlockEntity extends TileEntityExtraItemToItemFactory<NatureAltarFactoryRecipe>
        implements IMekanismMagicAutomation, IRecipeItemDisplay, NatureAltarAutomationHost, AuraSideModeHost {
    /**
     * Reuses the cached recipe's error constant so the identity checks in getWarningCheck and
     * hasNotEnoughAura match the error that AuraAwareNatureAltarCachedRecipe reports; the
     * constructor lists it in both error collections.
     */
    public static final OperationTracker.RecipeError NOT_ENOUGH_AURA = AuraAwareNatureAltarCachedRecipe.NOT_ENOUGH_AURA;
    /**
     * NBT keys for saveAdditional and loadAdditional; lane locks go inside the LOCK_DATA compound
     * under keys built as prefix plus lane index, such as "lane_0" and "signature_0".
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
     * Both catalyst slots are created in addSlots, so they are null until the parent has called
     * it; getters below check for that.
     */
    private BasicInventorySlot catalystSlot;
    private BasicInventorySlot secondCatalystSlot;
    private NatureAltarCatalystLibrary catalystLibrary;
    private IContentsListener catalystListener;
    private NatureAuraStorageComponent auraStorage;
    /**
     * Recipe id each lane is locked to, indexed by cache index; null means the lane is free, and
     * ensureProcessState keeps the length equal to the process count.
     */
    private ResourceLocation[] lockedRecipes;
    /**
     * Recipe signature captured with each lock; a blank entry means it has not been recorded yet,
     * and findRecipe or onUpdateServer fill it in from the live recipe.
     */
    private String[] lockedRecipeSignatures;
    /**
     * Remaining operations a pattern-automation insert has reserved for the lane's lock; zero
     * means no automation context holds the lane, and loading and resizing clamp it to at least
     * zero.
     */
    private int[] contextRemaining;
    /**
     * Ticks one operation needs per lane, kept at least 1 so getScaledProgress never divides by
     * zero.
     */
    private int[] requiredTicks;
    private ResourceLocation preferredRecipe;
    /**
     * Count of recipes for the first ambiguous lane and the output currently chosen among them,
     * computed on the server by refreshRecipeChoiceDisplay and synced to the client by container
     * trackers.
     */
    private int matchingRecipeCount;
    private ItemStack selectedRecipeOutput = ItemStack.EMPTY;
    /**
     * True only while super.onUpdateServer runs, so the parent's own sorting step sees isSorting
     * return false.
     */
    private boolean suppressNativeSorting;
    /**
     * Long.MIN_VALUE differs from any real catalog version, so the first server tick treats the
     * catalog as changed and refreshes monitors and the display.
     */
    private long observedCatalogVersion = Long.MIN_VALUE;
    private long lastDisplayCatalogVersion = Long.MIN_VALUE;
    private final RecipeItemDisplayState recipeItemDisplay = new RecipeItemDisplayState();

    public ExtraNatureAltarFactoryBlockEntity(Holder<Block> block, BlockPos pos, BlockState state) {
        super(block, pos, state, List.of(
                        OperationTracker.RecipeError.NOT_ENOUGH_ENERGY,
                        OperationTracker.RecipeError.NOT_ENOUGH_INPUT,
                        OperationTracker.RecipeError.NOT_ENOUGH_OUTPUT_SPACE,
                        OperationTracker.RecipeError.INPUT_DOESNT_PRODUCE_OUTPUT,
                        NOT_ENOUGH_AURA),
                Set.of(OperationTracker.RecipeError.NOT_ENOUGH_ENERGY, NOT_ENOUGH_AURA));
        // Makes sure the lane arrays exist before anything below indexes them; repeated calls only
        // reallocate when the length no longer matches the process count.
        ensureProcessState();
        // Aura storage gets the level, the creative-upgrade check, a save hook, a
        // capability-invalidation hook and a wake hook; capacity and transfer rate come from
        // config scaled by the tier's process count, and sides start in INPUT mode.
        this.auraStorage = new NatureAuraStorageComponent(
                this::getLevel,
                this::hasCreativeAuraUpgrade,
                () -> setChanged(),
                () -> {
                    // The level can still be null while the block entity is being constructed, so
                    // capability invalidation is skipped then.
                    if (level != null) {
                        level.invalidateCapabilities(worldPosition);
                    }
                },
                this::wakeAuraRecipes,
                NatureAuraMachineConfig.altarFactoryCapacity(tier.processes),
                NatureAuraMachineConfig.altarFactoryTransfer(tier.processes),
                NatureAuraMachineBlockEntity.AuraSideMode.INPUT);
        // Marks every side as an energy input before the default side config is applied.
        ConfigInfo energyConfig = configComponent.getConfig(TransmissionType.ENERGY);
        if (energyConfig != null) {
            for (RelativeSide side : RelativeSide.values()) {
                energyConfig.setDataType(DataType.INPUT, side);
            }
        }
        ConfigInfo itemConfig = configComponent.getConfig(TransmissionType.ITEM);
        // When both catalyst slots exist, they are exposed together as the EXTRA item data type
        // with both flags set to true.
        if (itemConfig != null && secondCatalystSlot != null) {
            itemConfig.addSlotInfo(DataType.EXTRA, new InventorySlotInfo(
                    true, true, List.of(catalystSlot, secondCatalystSlot)));
        }
        // Runs last so the default side layout is applied on top of the energy and item setup
        // above.
        DefaultMachineSideConfig.apply(configComponent);
    }

    @Override
    protected void addSlots(InventorySlotHelper builder, IContentsListener listener, IContentsListener updateSortingListener) {
        super.addSlots(builder, listener, updateSortingListener);
        // Both catalyst slots and the library report changes through this listener, built by
        // markAllMonitorsChanged from the sorting listener, so a catalyst edit reaches every
        // lane's recipe lookup.
        catalystListener = markAllMonitorsChanged(updateSortingListener);
        // The first predicate lets only manual interaction extract, the second lets any source
        // insert, and the validator admits only stacks the bridge recognises as altar catalysts.
        catalystSlot = BasicInventorySlot.at(
                (stack, automationType) -> automationType == AutomationType.MANUAL,
                (stack, automationType) -> true,
                stack -> NatureAuraRecipeBridge.isAltarCatalyst(level, stack),
                catalystListener,
                NatureAltarFactoryLayout.CATALYST_SLOT_X,
                NatureAltarFactoryLayout.CATALYST_SLOT_Y);
        builder.addSlot(catalystSlot);
        secondCatalystSlot = BasicInventorySlot.at(
                (stack, automationType) -> automationType == AutomationType.MANUAL,
                (stack, automationType) -> true,
                stack -> NatureAuraRecipeBridge.isAltarCatalyst(level, stack),
                catalystListener,
                NatureAltarFactoryLayout.SECOND_CATALYST_SLOT_X,
                NatureAltarFactoryLayout.SECOND_CATALYST_SLOT_Y);
        builder.addSlot(secondCatalystSlot);
        // The library's window width follows the tier's GUI image width, and library edits fire
        // the same catalyst listener as the fixed slots.
        catalystLibrary = new NatureAltarCatalystLibrary(
                this::getLevel,
                () -> ExtraNatureAltarFactoryLayout.imageWidth(tier.ordinal()),
                catalystListener::onContentsChanged);
        // Library window slots are registered after the two fixed catalyst slots, which sets their
        // order in the slot list that migration and persistence work with.
        for (CatalystLibraryWindowSlot slot : catalystLibrary.windowSlots()) {
            builder.addSlot(slot);
        }
        // Called again here because addSlots can run before the constructor body reaches its own
        // call.
        ensureProcessState();
    }

    /**
     * Only the first catalyst slot is exposed as the parent's extra slot; recipe matching uses the
     * full list from getCatalystStacks.
     */
    protected IInventorySlot getExtraSlot() {
        return catalystSlot;
    }

    /**
     * Picks the altar recipe for one lane and updates that lane's lock as a side effect, so every
     * call, including those from getRecipe and the display code, can change lock state and mark
     * the block for saving.
     */
    @Override
    protected NatureAltarFactoryRecipe findRecipe(int cacheIndex, ItemStack input, IInventorySlot extra,
            IInventorySlot output) {
        ensureProcessState();
        // Out-of-range lanes and empty inputs never get a recipe.
        if (cacheIndex < 0 || cacheIndex >= tier.processes || input.isEmpty()) {
            return null;
        }
        ResourceLocation lockedRecipeId = lockedRecipes[cacheIndex];
        // While automation context remains, the locked recipe must still exist, still accept the
        // cleaned input and keep its recorded signature; if not, this returns null but leaves the
        // lock for onUpdateServer to quarantine or clear.
        if (lockedRecipeId != null && contextRemaining[cacheIndex] > 0) {
            ItemStack cleanInput = NatureAuraRecipeBridge.recipeInputView(input);
            Optional<NatureAuraRecipeBridge.AltarRecipeView> lockedRecipe = level == null
                    ? Optional.empty()
                    : NatureAuraRecipeScanner.find(level.getRecipeManager(), lockedRecipeId);
            // A missing recipe gives an empty current signature.
            String currentSignature = lockedRecipe.map(NatureAuraRecipeBridge::recipeSignature).orElse("");
            boolean lockedReferenceMatches = lockedRecipe.filter(recipe -> recipe.input().test(cleanInput)).isPresent();
            if (!NatureAltarLockedContextPolicy.remainsValid(
                    lockedRecipe.isPresent(), lockedReferenceMatches,
                    lockedRecipeSignatures[cacheIndex], currentSignature)) {
                return null;
            }
        }
        // A pattern-marked input names its recipe, so only that exact recipe is tried; unmarked
        // input searches every altar recipe, using the catalysts, the current lock and the
        // player's preferred recipe.
        boolean patternMarker = NatureAuraRecipeBridge.hasPatternRecipeMarker(input);
        ResourceLocation automatedRecipeId = patternMarker
                ? NatureAuraRecipeBridge.patternRecipe(input)
                : null;
        Optional<NatureAuraRecipeBridge.AltarRecipeView> selectedRecipe = patternMarker
                ? findExactAutomationRecipe(input, automatedRecipeId)
                : NatureAuraRecipeBridge.findAltarRecipe(
                level,
                input,
                getCatalystStacks(),
                lockedRecipeId,
                preferredRecipe);
        if (selectedRecipe.isEmpty()) {
            // When unmarked input no longer matches anything, the stale lock is dropped so the
            // lane can choose freely next time; marked input keeps its lock.
            if (!patternMarker && lockedRecipeId != null) {
                clearLaneLock(cacheIndex);
            }
            return null;
        }
        // A non-empty output slot must hold the same item and components and have room for one
        // more full result; for example, 60 held plus 8 produced against a limit of 64 gives 68,
        // so no recipe is returned.
        ItemStack projected = output == null ? ItemStack.EMPTY : output.getStack();
        ItemStack expected = selectedRecipe.get().output();
        if (!projected.isEmpty() && (!ItemStack.isSameItemSameComponents(projected, expected)
                || projected.getCount() + expected.getCount() > output.getLimit(expected))) {
            return null;
        }
        ResourceLocation selectedId = selectedRecipe.get().id();
        String selectedSignature = NatureAuraRecipeBridge.recipeSignature(selectedRecipe.get());
        // The selection counts as the locked recipe when the ids match and the stored signature is
        // blank or equal to the new one.
        boolean sameSelectedRecipe = selectedId.equals(lockedRecipeId)
                && (lockedRecipeSignatures[cacheIndex].isBlank()
                || lockedRecipeSignatures[cacheIndex].equals(selectedSignature));
        // A lane that has progress under a different lock refuses to switch, so partial progress
        // is never carried over to another recipe.
        if (!sameSelectedRecipe && lockedRecipeId != null && progress[cacheIndex] > 0) {
            return null;
        }
        if (!sameSelectedRecipe) {
            // The lane policy decides the new lock and progress value for the switch, and the new
            // signature is stored alongside them.
            NatureAltarFactoryLanePolicy.LaneState<ResourceLocation> assigned =
                    NatureAltarFactoryLanePolicy.reconcile(lockedRecipeId, selectedId, progress[cacheIndex]);
            lockedRecipes[cacheIndex] = assigned.lockedRecipe();
            progress[cacheIndex] = assigned.progress();
            lockedRecipeSignatures[cacheIndex] = selectedSignature;
            markForSave();
        } else if (lockedRecipeSignatures[cacheIndex].isBlank()) {
            lockedRecipeSignatures[cacheIndex] = selectedSignature;
            markForSave();
        }
        if (patternMarker) {
            // The first pattern context takes the input count, at least 1; later calls keep the
            // larger of the stored count and the input count, so 3 remaining with 5 items present
            // becomes 5.
            if (contextRemaining[cacheIndex] <= 0) {
                contextRemaining[cacheIndex] = Math.max(1, input.getCount());
            } else {
                contextRemaining[cacheIndex] = Math.max(contextRemaining[cacheIndex], input.getCount());
            }
            // Once the marker has been read, the slot's stack is replaced with the unmarked copy,
            // and only when it actually differs, to avoid needless slot writes.
            ItemStack cleanInput = NatureAuraRecipeBridge.clearPatternRecipeMarker(
                    inputSlots.get(cacheIndex).getStack());
            if (!ItemStack.isSameItemSameComponents(cleanInput, inputSlots.get(cacheIndex).getStack())) {
                inputSlots.get(cacheIndex).setStack(cleanInput);
            }
        }
        // The recipe carries the scanner's catalog version, which isCachedRecipeValid and the
        // cached recipe's validity check compare against later; with no level it is 0.
        return new NatureAltarFactoryRecipe(selectedRecipe.get(), level == null
                ? 0L
                : NatureAuraRecipeScanner.version(level.getRecipeManager()));
    }

    @Override
    protected NatureAltarFactoryRecipe getRecipeForInput(int cacheIndex, ItemStack input, IInventorySlot primaryOutput,
            IInventorySlot secondaryOutput, boolean forceReset) {
        // The secondary output and forceReset are not used; lookup always goes through findRecipe
        // with the first catalyst slot.
        return findRecipe(cacheIndex, input, catalystSlot, primaryOutput);
    }

    /**
     * Recipe selection here runs through findRecipe and the Nature's Aura scanner, not through
     * this provider.
     */
    public IMekanismRecipeTypeProvider getRecipeType() {
        return MekanismRecipeType.SMELTING;
    }

    public FactoryType getFactoryType() {
        return null;
    }

    /** Native sorting is turned off while the server tick runs; lane balancing is done by the auto split instead. */
    @Override
    public boolean isSorting() {
        return !suppressNativeSorting && super.isSorting();
    }

    @Override
    protected int getNeededInput(NatureAltarFactoryRecipe recipe, ItemStack inputStack) {
        // Each operation consumes exactly one input item, whatever the recipe.
        return 1;
    }

    /**
     * A cached recipe stays valid only while it still accepts the lane's cleaned input, the recipe
     * catalog version is unchanged, and its altar recipe id can still be found; with no level it
     * is always invalid.
     */
    protected boolean isCachedRecipeValid(CachedRecipe<NatureAltarFactoryRecipe> cached, ItemStack stack) {
        return cached != null && cached.getRecipe() != null
                && cached.getRecipe().test(NatureAuraRecipeBridge.recipeInputView(stack))
                && level != null
                && cached.getRecipe().catalogVersion() == NatureAuraRecipeScanner.version(level.getRecipeManager())
                && NatureAuraRecipeScanner.find(level.getRecipeManager(), cached.getRecipe().altarRecipeId()).isPresent();
    }

    public boolean isItemValidForSlot(ItemStack stack) {
        return isValidAltarInput(stack);
    }

    public boolean isValidInputItem(ItemStack stack) {
        return isValidAltarInput(stack);
    }

    @Override
    public NatureAltarFactoryRecipe getRecipe(int cacheIndex) {
        // Lanes outside the input slot range yield null; otherwise the full findRecipe runs,
        // including its lock updates.
        return cacheIndex >= 0 && cacheIndex < inputSlots.size()
                ? findRecipe(cacheIndex, inputSlots.get(cacheIndex).getStack(), catalystSlot, outputSlots.get(cacheIndex))
                : null;
    }

    @Override
    public CachedRecipe<NatureAltarFactoryRecipe> createNewCachedRecipe(NatureAltarFactoryRecipe recipe, int cacheIndex) {
        ensureProcessState();
        // The recipe duration is scaled by upgrades through MekanismUtils and floored at 1; it is
        // stored per lane for the progress bar and client sync.
        requiredTicks[cacheIndex] = Math.max(1, MekanismUtils.getTicks(this, recipe.duration()));
        // The cached recipe's validity supplier requires the lane lock to still match this recipe
        // and the catalog version to be unchanged; aura handling is passed in as a creative check,
        // a draining supplier, a check-only supplier and a completion hook.
        CachedRecipe<NatureAltarFactoryRecipe> cachedRecipe = new AuraAwareNatureAltarCachedRecipe(
                recipe,
                recheckAllRecipeErrors[cacheIndex],
                inputHandlers[cacheIndex],
                outputHandlers[cacheIndex],
                () -> laneLockMatches(cacheIndex, recipe.altarRecipeId(), recipe.recipeSignature())
                        && level != null
                        && recipe.catalogVersion() == NatureAuraRecipeScanner.version(level.getRecipeManager()),
                this::hasCreativeAuraUpgrade,
                () -> {
                    // Recipes with zero or negative aura cost skip draining; a failed drain sets
                    // the not-enough-aura flag, which the wake path later clears.
                    boolean drained = recipe.auraCost() <= 0
                            || auraStorage.drainExact(recipe.auraCost(), true);
                    if (!drained) {
                        auraStorage.setNotEnoughAura(true);
                    }
                    return drained;
                },
                () -> hasCreativeAuraUpgrade() || recipe.auraCost() <= 0 || auraStorage.drainExact(recipe.auraCost(), false),
                () -> onLaneRecipeFinished(cacheIndex));
        // The lane runs only while the machine can function and the lane lock still matches, uses
        // base altar energy scaled by upgrades, reads required ticks from the per-lane array,
        // mirrors operating ticks into progress, and runs at most one operation per tick.
        cachedRecipe.setCanHolderFunction(() -> canFunction()
                        && laneLockMatches(cacheIndex, recipe.altarRecipeId(), recipe.recipeSignature()))
                .setActive(active -> setActiveState(active, cacheIndex))
                .setEnergyRequirements(() -> MekanismUtils.getEnergyPerTick(this, NatureAuraMachineConfig.ALTAR_BASE_ENERGY_PER_TICK), energyContainer)
                .setRequiredTicks(() -> requiredTicks[cacheIndex])
                .setOperatingTicksChanged(value -> progress[cacheIndex] = value)
                .setErrorsChanged(errors -> errorTracker.onErrorsChanged(errors, cacheIndex))
                .setOnFinish(this::markForSave)
                .setBaselineMaxOperations(() -> 1);
        return cachedRecipe;
    }

    @Override
    protected boolean onUpdateServer() {
        // Keeps the lane arrays the right size before the loop below indexes them by
        // tier.processes.
        ensureProcessState();
        // Refreshes the storage's aura type state before any recipe in this tick checks or drains
        // aura.
        auraStorage.refreshTypeState();
        long catalogVersion = level == null ? 0L : NatureAuraRecipeScanner.version(level.getRecipeManager());
        boolean catalogChanged = catalogVersion != observedCatalogVersion;
        // On a catalog change, the library page is clamped to its valid range and every lane's
        // lookup monitor is notified so cached recipes are looked up again.
        if (catalogChanged) {
            observedCatalogVersion = catalogVersion;
            if (catalystLibrary != null && catalystLibrary.clampPage()) {
                markForSave();
            }
            if (recipeCacheLookupMonitors != null) {
                for (FactoryRecipeCacheLookupMonitor<NatureAltarFactoryRecipe> monitor : recipeCacheLookupMonitors) {
                    if (monitor != null) {
                        monitor.onChange();
                    }
                }
            }
        }
        // Revalidates every locked lane against the current catalog and input before the parent
        // tick runs any recipe.
        for (int lane = 0; lane < tier.processes; lane++) {
            ItemStack input = NatureAuraRecipeBridge.recipeInputView(inputSlots.get(lane).getStack());
            ResourceLocation lockedRecipeId = lockedRecipes[lane];
            if (lockedRecipeId != null) {
                Optional<NatureAuraRecipeBridge.AltarRecipeView> lockedRecipe =
                        level == null ? Optional.empty()
                                : NatureAuraRecipeScanner.find(level.getRecipeManager(), lockedRecipeId);
                // Checking the lock here uses the bridge's matchesLockedRecipe on the cleaned
                // input; an empty slot never matches.
                boolean matchingInput = !input.isEmpty() && lockedRecipe
                        .filter(recipe -> NatureAuraRecipeBridge.matchesLockedRecipe(recipe, input))
                        .isPresent();
                String signature = lockedRecipe
                        .map(NatureAuraRecipeBridge::recipeSignature)
                        .orElse("");
                boolean lockRemainsValid = NatureAltarLockedContextPolicy.remainsValid(
                        lockedRecipe.isPresent(),
                        matchingInput,
                        lockedRecipeSignatures[lane],
                        signature);
                // For an invalid lock, quarantineInvalid decides: if it returns true the lock and
                // context stay and only progress drops to 0; otherwise the lock, signature and
                // context are all cleared.
                if (!lockRemainsValid) {
                    if (NatureAltarLockedContextPolicy.quarantineInvalid(
                            lockRemainsValid,
                            contextRemaining[lane],
                            input.getCount())) {
                        if (progress[lane] != 0) {
                            progress[lane] = 0;
                            markForSave();
                        }
                    } else {
                        clearLaneLock(lane);
                    }
                } else if (lockedRecipeSignatures[lane].isBlank()) {
                    lockedRecipeSignatures[lane] = signature;
                    markForSave();
                }
                // A lane with automation context has its count adjusted against the current input
                // count by the context policy, and is saved only when the value changes.
                if (lockedRecipes[lane] != null && contextRemaining[lane] > 0) {
                    int clampedContext = NatureAltarContextCountPolicy.clampToInput(
                            contextRemaining[lane], input.getCount());
                    if (clampedContext != contextRemaining[lane]) {
                        contextRemaining[lane] = clampedContext;
                        markForSave();
                    }
                }
            }
        }

        // The auto split runs only when the parent's sorting setting is on; it can rewrite inputs,
        // locks, signatures, context and progress, which is why a true result forces a save.
        boolean reassignedWork = super.isSorting()
                && NatureAltarFactoryAutoSplit.balance(level,
                inputSlots, outputSlots, getCatalystStacks(), preferredRecipe,
                lockedRecipes, lockedRecipeSignatures, contextRemaining, progress);
        if (reassignedWork) {
            markForSave();
        }
        // The parent tick runs with isSorting forced false so its own sorting does not undo the
        // auto split's lane assignment; the finally block restores the flag even if the tick
        // throws.
        suppressNativeSorting = true;
        boolean needsUpdate;
        try {
            needsUpdate = super.onUpdateServer();
        } finally {
            suppressNativeSorting = false;
        }
        // With every input empty, no lane can be short of aura, so the flag is cleared.
        boolean hasInput = inputSlots.stream().anyMatch(slot -> !slot.getStack().isEmpty());
        if (!hasInput) {
            auraStorage.setNotEnoughAura(false);
        }
        boolean displayChanged = false;
        // A catalog change clears the recipe item display once, then records the version so later
        // ticks do not clear it again.
        if (catalogVersion != lastDisplayCatalogVersion) {
            lastDisplayCatalogVersion = catalogVersion;
            displayChanged = recipeItemDisplay.clear();
        }
        // The display context key mixes the catalog version, the catalyst stack hash and the
        // preferred recipe's hash, each step as 31 times the previous value plus the new part, so
        // changing any of them makes updateFactory treat the context as new.
        long contextRevision = 31L * catalogVersion
                + ItemStack.hashStackList(getCatalystStacks());
        contextRevision = 31L * contextRevision
                + (preferredRecipe == null ? 0 : preferredRecipe.hashCode());
        // Each lane's display item is the first output of getRecipe for that lane, which runs
        // findRecipe and can update that lane's lock; with no input at all the display is cleared
        // instead.
        displayChanged |= hasInput
                ? recipeItemDisplay.updateFactory(inputSlots, getCatalystStack(),
                contextRevision, lane -> true, lane -> {
                    NatureAltarFactoryRecipe recipe = getRecipe(lane);
                    return recipe == null || recipe.getOutputDefinition().isEmpty()
                            ? ItemStack.EMPTY
                            : recipe.getOutputDefinition().getFirst();
                })
                : recipeItemDisplay.clear();
        boolean choiceChanged = refreshRecipeChoiceDisplay();
        // The tick reports a change if any step above changed state.
        return catalogChanged || reassignedWork || needsUpdate || displayChanged || choiceChanged;
    }

    @Override
    public void setStackInSlot(int slot, ItemStack stack, @Nullable Direction side) {
        IInventorySlot target = getInventorySlot(slot, side);
        // Writes into either catalyst slot or any library window slot must pass
        // PersistentInputMutationGuard; a rejected write is dropped without notice.
        if (target == catalystSlot || target == secondCatalystSlot
                || catalystLibrary != null && catalystLibrary.isWindowSlot(target)) {
            if (!PersistentInputMutationGuard.permits(target, stack)) {
                return;
            }
        }
        super.setStackInSlot(slot, stack, side);
    }

    @Override
    public void addContainerTrackers(MekanismContainer container) {
        super.addContainerTrackers(container);
        auraStorage.addContainerTrackers(container);
        if (catalystLibrary != null) {
            catalystLibrary.addContainerTrackers(container);
        }
        for (int index = 0; index < tier.processes; index++) {
            // Copies the loop index into a local variable so each tracker lambda reads its own
            // lane.
            int lane = index;
            // The client-side setter floors required ticks at 1, matching the server invariant.
            container.track(SyncableInt.create(() -> requiredTicks[lane], value -> requiredTicks[lane] = Math.max(1, value)));
        }
        container.track(SyncableInt.create(this::getMatchingRecipeCount,
                value -> matchingRecipeCount = Math.max(0, value)));
        // The received stack is copied, and null becomes EMPTY, so the field is never null.
        container.track(SyncableItemStack.create(this::getSelectedRecipeOutput,
                value -> selectedRecipeOutput = value == null ? ItemStack.EMPTY : value.copy()));
    }

    public double getScaledProgress(int multiplier, int cacheIndex) {
        ensureProcessState();
        // Returns 0 for out-of-range lanes or non-positive required ticks; otherwise, for example,
        // progress 50 of 200 ticks with multiplier 24 gives 6.0.
        return cacheIndex < 0 || cacheIndex >= progress.length || requiredTicks[cacheIndex] <= 0
                ? 0
                : (double) progress[cacheIndex] * multiplier / requiredTicks[cacheIndex];
    }

    public ItemStack getCatalystStack() {
        return catalystSlot == null ? ItemStack.EMPTY : catalystSlot.getStack();
    }

    public List<ItemStack> getCatalystStacks() {
        // With a library the list comes from the library, given both fixed slot stacks; without
        // one it is one or two fixed slot stacks.
        return catalystLibrary != null
                ? catalystLibrary.stacks(
                getCatalystStack(),
                secondCatalystSlot == null ? ItemStack.EMPTY : secondCatalystSlot.getStack())
                : secondCatalystSlot == null
                ? List.of(getCatalystStack())
                : List.of(getCatalystStack(), secondCatalystSlot.getStack());
    }

    /**
     * Without a library these report page 0, one page and no visible slots, and the page actions
     * below do nothing.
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

    public void setCatalystLibraryOpen(boolean open) {
        if (catalystLibrary != null) {
            catalystLibrary.setOpen(open);
        }
    }

    public ItemStack catalystPageStack(int page) {
        return catalystLibrary == null ? ItemStack.EMPTY : catalystLibrary.pageStack(page);
    }

    public List<CatalystLibraryWindowSlot> catalystLibraryWindowSlots() {
        return catalystLibrary == null ? List.of() : catalystLibrary.windowSlots();
    }

    public int getMatchingRecipeCount() {
        return matchingRecipeCount;
    }

    public ItemStack getSelectedRecipeOutput() {
        // Returns a copy so callers cannot change the synced field.
        return selectedRecipeOutput.copy();
    }

    /**
     * Server-side only: switches the preferred recipe for the first ambiguous input among idle
     * lanes, meaning lanes with no automation context and no progress.
     */
    public void cycleMatchingRecipe() {
        if (level == null || level.isClientSide || inputSlots == null) {
            return;
        }
        ensureProcessState();
        List<ItemStack> inputs = inputSlots.stream().map(IInventorySlot::getStack).toList();
        List<ItemStack> catalysts = getCatalystStacks();
        Optional<NatureAltarRecipeChoices.Choice> choice =
                NatureAltarRecipeChoices.firstAmbiguous(level, inputs, catalysts,
                        lane -> contextRemaining[lane] == 0 && progress[lane] == 0);
        if (choice.isEmpty()) {
            return;
        }
        // When the next choice is already the preferred recipe, nothing changes and no save or
        // packet is sent.
        ResourceLocation next = choice.get().next(level, catalysts, preferredRecipe);
        if (next.equals(preferredRecipe)) {
            return;
        }
        preferredRecipe = next;
        // Idle lanes that hold a lock from unmarked input drop it, so their next lookup uses the
        // new preference; pattern-marked lanes keep their locks.
        for (int lane = 0; lane < tier.processes; lane++) {
            if (lockedRecipes[lane] != null && contextRemaining[lane] == 0 && progress[lane] == 0
                    && !NatureAuraRecipeBridge.hasPatternRecipeMarker(
                    inputSlots.get(lane).getStack())) {
                clearLaneLock(lane);
            }
        }
        // Notifies every lane monitor so lane caches are looked up again under the new preference.
        if (recipeCacheLookupMonitors != null) {
            for (FactoryRecipeCacheLookupMonitor<NatureAltarFactoryRecipe> monitor : recipeCacheLookupMonitors) {
                if (monitor != null) {
                    monitor.onChange();
                }
            }
        }
        refreshRecipeChoiceDisplay();
        markForSave();
        // Saves and pushes an update at once so the client sees the new choice without waiting for
        // the next tick.
        sendUpdatePacket();
    }

    private boolean refreshRecipeChoiceDisplay() {
        if (inputSlots == null) {
            return false;
        }
        ensureProcessState();
        List<ItemStack> inputs = inputSlots.stream().map(IInventorySlot::getStack).toList();
        List<ItemStack> catalysts = getCatalystStacks();
        // Uses the same idle-lane predicate as cycleMatchingRecipe, so the shown choice is the one
        // that cycling would change.
        Optional<NatureAltarRecipeChoices.Choice> choice =
                NatureAltarRecipeChoices.firstAmbiguous(level, inputs, catalysts,
                        lane -> contextRemaining[lane] == 0 && progress[lane] == 0);
        int count = choice.map(value -> value.recipes().size()).orElse(0);
        ItemStack output = choice
                .map(value -> value.selectedOutput(level, catalysts, preferredRecipe))
                .orElse(ItemStack.EMPTY);
        // ItemStack.matches also compares counts, so a change in output amount alone counts as a
        // change; the method returns true only when something was updated.
        if (count == matchingRecipeCount && ItemStack.matches(output, selectedRecipeOutput)) {
            return false;
        }
        matchingRecipeCount = count;
        selectedRecipeOutput = output;
        return true;
    }

    /**
     * The aura accessors and side-mode methods below delegate to the storage component.
     */
    @Override
    public int getStoredAura() {
        return auraStorage.getStoredAura();
    }

    @Override
    public int getAuraCapacity() {
        return auraStorage.getAuraCapacity();
    }

    @Override
    public int getAuraColor() {
        return auraStorage.getAuraColor();
    }

    public boolean hasAuraTypeMismatch() {
        return auraStorage.hasAuraTypeMismatch();
    }

    public boolean hasNotEnoughAura() {
        // Reports the parent's aura warning for lane 0, and only while any lane holds input.
        return hasAnyFactoryWarningContext() && super.getWarningCheck(NOT_ENOUGH_AURA, 0).getAsBoolean();
    }

    @Nullable
    public IAuraContainer getAuraContainer(@Nullable Direction side) {
        return auraStorage.getAuraContainer(side);
    }

    @Override
    public NatureAuraMachineBlockEntity.AuraSideMode getAuraSideMode(Direction side) {
        return auraStorage.getAuraSideMode(side);
    }

    public void cycleAuraSideMode(int directionOrdinal) {
        auraStorage.cycleAuraSideMode(directionOrdinal);
    }

    @Override
    public void setAuraSideMode(Direction side, NatureAuraMachineBlockEntity.AuraSideMode mode) {
        auraStorage.setAuraSideMode(side, mode);
    }

    @Override
    public void setAuraSideModes(Map<Direction, NatureAuraMachineBlockEntity.AuraSideMode> modes) {
        auraStorage.setAuraSideModes(modes);
    }

    @Override
    public boolean isCreativeAuraActive() {
        return auraStorage.isCreativeAuraActive();
    }

    private boolean hasCreativeAuraUpgrade() {
        // Counts the creative magic upgrade only when the upgrade component exists.
        return getComponent() != null
                && getComponent().getUpgrades(MagicUpgrades.creativeMagic()) > 0;
    }

    private boolean isValidAltarInput(ItemStack stack) {
        return NatureAuraRecipeBridge.isAltarInput(level, stack);
    }

    /**
     * Clears the not-enough-aura flag and unpauses every lane's lookup monitor so lanes held back
     * for lack of aura try again; it is passed to the aura storage as a callback and called after
     * upgrade changes.
     */
    private void wakeAuraRecipes() {
        // Guards against the aura storage field not being assigned yet.
        if (auraStorage != null) {
            auraStorage.setNotEnoughAura(false);
        }
        if (recipeCacheLookupMonitors != null) {
            for (FactoryRecipeCacheLookupMonitor<NatureAltarFactoryRecipe> monitor : recipeCacheLookupMonitors) {
                if (monitor != null) {
                    monitor.unpause();
                }
            }
        }
    }

    private boolean laneLockMatches(int lane, ResourceLocation recipeId, String inputSignature) {
        ensureProcessState();
        // A lane matches only when its lock id equals the recipe id and the stored signature
        // equals the given signature exactly; a blank stored signature does not match a non-blank
        // one.
        return lane >= 0 && lane < lockedRecipes.length && recipeId.equals(lockedRecipes[lane])
                && inputSignature != null && inputSignature.equals(lockedRecipeSignatures[lane]);
    }

    private void clearLaneLock(int lane) {
        if (lane < 0 || lane >= lockedRecipes.length) {
            return;
        }
        // Takes the lock and progress values from the policy's completed state and resets the
        // signature and context directly, then marks the block for saving.
        NatureAltarFactoryLanePolicy.LaneState<ResourceLocation> cleared =
                NatureAltarFactoryLanePolicy.completed();
        lockedRecipes[lane] = cleared.lockedRecipe();
        lockedRecipeSignatures[lane] = "";
        contextRemaining[lane] = 0;
        progress[lane] = cleared.progress();
        markForSave();
    }

    private void onLaneRecipeFinished(int lane) {
        if (lane < 0 || lane >= contextRemaining.length) {
            return;
        }
        // With automation context, the policy lowers the count after each completion and keeps the
        // lock while anything remains; a lane with no context is unlocked after each completion,
        // so its next operation selects its recipe again.
        if (contextRemaining[lane] > 0) {
            contextRemaining[lane] = NatureAltarContextCountPolicy.afterCompletion(contextRemaining[lane]);
            if (contextRemaining[lane] > 0) {
                markForSave();
                return;
            }
        }
        clearLaneLock(lane);
    }

    private void ensureProcessState() {
        // With no tier yet, one lane is assumed; once the real tier is known, the arrays are
        // resized on the next call.
        int processCount = tier == null ? 1 : tier.processes;
        // Resizing keeps existing lanes through Arrays.copyOf; only after a resize are entries
        // normalised, so growing from 3 to 5 lanes keeps lanes 0 to 2 and gives lanes 3 and 4 a
        // null lock, a blank signature, context 0 and 1 required tick.
        if (lockedRecipes == null || lockedRecipes.length != processCount) {
            lockedRecipes = lockedRecipes == null
                    ? new ResourceLocation[processCount]
                    : Arrays.copyOf(lockedRecipes, processCount);
        }
        if (lockedRecipeSignatures == null || lockedRecipeSignatures.length != processCount) {
            lockedRecipeSignatures = lockedRecipeSignatures == null
                    ? new String[processCount]
                    : Arrays.copyOf(lockedRecipeSignatures, processCount);
            for (int index = 0; index < lockedRecipeSignatures.length; index++) {
                if (lockedRecipeSignatures[index] == null) {
                    lockedRecipeSignatures[index] = "";
                }
            }
        }
        if (contextRemaining == null || contextRemaining.length != processCount) {
            contextRemaining = contextRemaining == null
                    ? new int[processCount]
                    : Arrays.copyOf(contextRemaining, processCount);
            for (int index = 0; index < contextRemaining.length; index++) {
                contextRemaining[index] = Math.max(0, contextRemaining[index]);
            }
        }
        if (requiredTicks == null || requiredTicks.length != processCount) {
            requiredTicks = requiredTicks == null
                    ? new int[processCount]
                    : Arrays.copyOf(requiredTicks, processCount);
            for (int index = 0; index < requiredTicks.length; index++) {
                requiredTicks[index] = Math.max(1, requiredTicks[index]);
            }
        }
    }

    @Override
    public NatureAltarFactoryUpgradeData getUpgradeData(HolderLookup.Provider registries) {
        ensureProcessState();
        // Carries the first energy item slot found, if any, into the upgrade data.
        EnergyInventorySlot activeEnergySlot = null;
        for (IInventorySlot slot : getInventorySlots(null)) {
            if (slot instanceof EnergyInventorySlot energySlot) {
                activeEnergySlot = energySlot;
                break;
            }
        }
        // Bundles the parent machine state with aura, catalysts, the preferred recipe and every
        // per-lane array for transfer to the next tier, then wraps it through
        // NativeMachineUpgradeData.capture.
        NatureAltarFactoryUpgradeData data = new NatureAltarFactoryUpgradeData(
                registries,
                redstone,
                getControlType(),
                energyContainer,
                progress,
                activeEnergySlot,
                inputSlots,
                outputSlots,
                isSorting(),
                getComponents(),
                auraStorage.snapshot(),
                getCatalystStacks(),
                preferredRecipe,
                lockedRecipes,
                lockedRecipeSignatures,
                contextRemaining,
                requiredTicks);
        return NativeMachineUpgradeData.capture(data, this, registries);
    }

    @Override
    public void parseUpgradeData(HolderLookup.Provider registries, IUpgradeData data) {
        // The energy amount is read from the data before the parent parse and native restore run,
        // and set again afterwards, so the stored energy ends at the value carried in the data.
        long retainedEnergy = data instanceof NatureAltarFactoryUpgradeData altarData
                ? altarData.energyContainer.getEnergy()
                : 0;
        super.parseUpgradeData(registries, data);
        NativeMachineUpgradeData.restore(data, this, registries);
        if (data instanceof NatureAltarFactoryUpgradeData altarData) {
            energyContainer.setEnergy(retainedEnergy);
            ensureProcessState();
            auraStorage.restore(altarData.aura());
            // Catalyst 0 and 1 go back into the fixed slots; the full catalyst list goes to the
            // library, whose replaceOverflow handles the rest.
            if (catalystSlot != null) {
                catalystSlot.setStack(altarData.catalyst(0));
            }
            if (secondCatalystSlot != null) {
                secondCatalystSlot.setStack(altarData.catalyst(1));
            }
            if (catalystLibrary != null) {
                catalystLibrary.replaceOverflow(altarData.catalysts());
            }
            preferredRecipe = altarData.preferredRecipe();
            // Each array is copied up to the shorter length, so on an upgrade to more lanes the
            // extra lanes keep the defaults from ensureProcessState.
            int copiedLocks = Math.min(lockedRecipes.length, altarData.lockedRecipes().length);
            System.arraycopy(altarData.lockedRecipes(), 0, lockedRecipes, 0, copiedLocks);
            int copiedSignatures = Math.min(lockedRecipeSignatures.length, altarData.lockedRecipeSignatures().length);
            System.arraycopy(altarData.lockedRecipeSignatures(), 0,
                    lockedRecipeSignatures, 0, copiedSignatures);
            int copiedContext = Math.min(contextRemaining.length, altarData.contextRemaining().length);
            System.arraycopy(altarData.contextRemaining(), 0, contextRemaining, 0, copiedContext);
            int copiedTicks = Math.min(requiredTicks.length, altarData.requiredTicks().length);
            System.arraycopy(altarData.requiredTicks(), 0, requiredTicks, 0, copiedTicks);
            // Required ticks carried over from the data are floored at 1 again.
            for (int index = 0; index < requiredTicks.length; index++) {
                requiredTicks[index] = Math.max(1, requiredTicks[index]);
            }
        }
    }

    @Override
    public void saveAdditional(CompoundTag nbt, HolderLookup.Provider registries) {
        super.saveAdditional(nbt, registries);
        ensureProcessState();
        auraStorage.save(nbt, AURA_DATA, registries);
        CompoundTag lockTags = new CompoundTag();
        // Only locked lanes are written, each with its signature; free lanes leave no keys, which
        // loadAdditional reads as no lock.
        for (int lane = 0; lane < lockedRecipes.length; lane++) {
            if (lockedRecipes[lane] != null) {
                lockTags.putString(LOCK_PREFIX + lane, lockedRecipes[lane].toString());
                lockTags.putString(SIGNATURE_PREFIX + lane, lockedRecipeSignatures[lane]);
            }
        }
        nbt.put(LOCK_DATA, lockTags);
        nbt.putIntArray(CONTEXT_REMAINING, contextRemaining);
        nbt.putIntArray(REQUIRED_TICKS, requiredTicks);
        if (preferredRecipe != null) {
            nbt.putString(PREFERRED_RECIPE, preferredRecipe.toString());
        }
        // Writes the library's saved slot count constant alongside the library's own data.
        nbt.putInt(CATALYST_SLOT_COUNT, NatureAltarCatalystLibrary.SAVED_CATALYST_SLOTS);
        if (catalystLibrary != null) {
            catalystLibrary.save(nbt, registries);
        }
    }

    @Override
    public void loadAdditional(CompoundTag nbt, HolderLookup.Provider registries) {
        // Legacy inventory layouts are migrated into the current slot layout before the parent
        // reads the inventory, and the library reads its own data after that.
        super.loadAdditional(migrateLegacyInventoryTag(nbt), registries);
        if (catalystLibrary != null) {
            catalystLibrary.load(nbt, registries);
        }
        ensureProcessState();
        auraStorage.load(nbt, AURA_DATA, registries);
        preferredRecipe = ResourceLocation.tryParse(nbt.getString(PREFERRED_RECIPE));
        // All lock state is reset before parsing, so lanes missing from the tag come back free
        // with no context.
        Arrays.fill(lockedRecipes, null);
        Arrays.fill(lockedRecipeSignatures, "");
        Arrays.fill(contextRemaining, 0);
        CompoundTag lockTags = nbt.getCompound(LOCK_DATA);
        for (int lane = 0; lane < lockedRecipes.length; lane++) {
            String saved = lockTags.getString(LOCK_PREFIX + lane);
            ResourceLocation parsed = saved.isBlank() ? null : ResourceLocation.tryParse(saved);
            // An id that fails to parse or has a blank path leaves the lane unlocked, and its
            // signature is then not read.
            lockedRecipes[lane] = parsed == null || parsed.getPath().isBlank() ? null : parsed;
            if (lockedRecipes[lane] != null) {
                lockedRecipeSignatures[lane] = lockTags.getString(SIGNATURE_PREFIX + lane);
            }
        }
        int[] savedContext = nbt.getIntArray(CONTEXT_REMAINING);
        // Saved arrays shorter than the lane count fill only the leading lanes; context is then
        // clamped to at least 0 for every lane.
        System.arraycopy(savedContext, 0, contextRemaining, 0,
                Math.min(savedContext.length, contextRemaining.length));
        for (int index = 0; index < contextRemaining.length; index++) {
            contextRemaining[index] = Math.max(0, contextRemaining[index]);
        }
        // Required ticks are not reset first, so lanes beyond the saved array keep their current
        // value, floored at 1.
        int[] savedTicks = nbt.getIntArray(REQUIRED_TICKS);
        System.arraycopy(savedTicks, 0, requiredTicks, 0,
                Math.min(savedTicks.length, requiredTicks.length));
        for (int index = 0; index < requiredTicks.length; index++) {
            requiredTicks[index] = Math.max(1, requiredTicks[index]);
        }
    }

    private CompoundTag migrateLegacyInventoryTag(CompoundTag nbt) {
        // Migration only runs when the library exists; it uses the second catalyst slot and the
        // first library window slot as targets.
        return catalystLibrary == null
                ? nbt
                : NatureAltarCatalystMigration.factoryWorldTag(nbt, getInventorySlots(null),
                secondCatalystSlot, catalystLibrary.windowSlots().getFirst());
    }

    @Override
    public void applyInventorySlots(BlockEntity.DataComponentInput input, List<IInventorySlot> slots,
            AttachedItems attached) {
        // Attached items on the dropped or placed block are first mapped through the catalyst
        // migration, then written into the physical slots and the catalyst library.
        NatureAltarCatalystMigration.applyPhysicalItemSlots(slots,
                NatureAltarCatalystMigration.factoryAttachment(attached, slots,
                        secondCatalystSlot, catalystLibrary.windowSlots().getFirst()),
                catalystLibrary);
    }

    public AttachedItems collectInventorySlots(
            DataComponentMap.Builder builder, List<IInventorySlot> slots) {
        // Collects slot contents, together with the library's catalysts, into the item's data
        // components.
        return NatureAltarCatalystMigration.collectPhysicalItemSlots(builder, slots, catalystLibrary);
    }

    @Override
    public CompoundTag getReducedUpdateTag(HolderLookup.Provider registries) {
        // Recipe display state rides on the reduced update tag, and handleUpdateTag reads it back
        // in the same format.
        CompoundTag nbt = super.getReducedUpdateTag(registries);
        recipeItemDisplay.writeUpdateTag(nbt, registries);
        return nbt;
    }

    @Override
    public void handleUpdateTag(CompoundTag nbt, HolderLookup.Provider registries) {
        super.handleUpdateTag(nbt, registries);
        recipeItemDisplay.readUpdateTag(nbt, registries);
    }

    @Override
    public RecipeItemDisplayState mekanismMagicRecipeItemDisplay() {
        return recipeItemDisplay;
    }

    @Override
    public ResourceLocation mekanismMagicMachineId() {
        // The machine id is the registry key of this block's type.
        return BuiltInRegistries.BLOCK.getKey(getBlockState().getBlock());
    }

    @Override
    public List<IInventorySlot> mekanismMagicPatternInputs() {
        // Returns copies of the slot lists, or empty lists before the slots exist.
        return inputSlots == null ? List.of() : List.copyOf(inputSlots);
    }

    @Override
    public List<IInventorySlot> mekanismMagicPatternOutputs() {
        return outputSlots == null ? List.of() : List.copyOf(outputSlots);
    }

    @Override
    public List<IInventorySlot> mekanismMagicPersistentInputs() {
        // Persistent inputs are the catalyst slots, expanded by the library when it exists;
        // otherwise only the slots that exist are listed.
        return catalystLibrary != null
                ? catalystLibrary.persistentInputs(catalystSlot, secondCatalystSlot)
                : catalystSlot == null
                ? List.of()
                : secondCatalystSlot == null
                ? List.of(catalystSlot)
                : List.of(catalystSlot, secondCatalystSlot);
    }

    @Override
    public boolean mekanismMagicGroupParallelItemInputs() {
        return true;
    }

    @Override
    public boolean mekanismMagicSupportsPatternAutomation() {
        return true;
    }

    /**
     * Inserts a pattern-automation batch of one recipe's input across lanes, locking each lane it
     * fills to that recipe; it either places the whole plan or restores the previous state and
     * returns false.
     */
    @Override
    public boolean acceptNatureAltarPattern(ResourceLocation recipeId, ItemStack input) {
        ensureProcessState();
        if (level == null || recipeId == null || input == null || input.isEmpty() || inputSlots == null) {
            return false;
        }
        // The recipe must exist, accept the input, agree with any pattern marker, and find its
        // required catalyst among the current catalyst stacks.
        Optional<NatureAuraRecipeBridge.AltarRecipeView> selectedRecipe =
                findExactAutomationRecipe(input, recipeId);
        if (selectedRecipe.isEmpty()) {
            return false;
        }
        String selectedSignature = NatureAuraRecipeBridge.recipeSignature(selectedRecipe.get());
        ItemStack cleanInput = NatureAuraRecipeBridge.recipeInputView(input);
        int requested = cleanInput.getCount();
        // A lane accepts when it has no progress or is already locked to this exact recipe and
        // signature, and is either empty or in that same context with operations remaining; its
        // capacity comes from a simulated external insert, so 10 requested with a remainder of 4
        // gives 6.
        int[] laneCapacities = new int[tier.processes];
        for (int lane = 0; lane < tier.processes; lane++) {
            ResourceLocation laneRecipe = lockedRecipes[lane];
            ItemStack currentInput = inputSlots.get(lane).getStack();
            boolean sameRecipeContext = recipeId.equals(laneRecipe)
                    && selectedSignature.equals(lockedRecipeSignatures[lane]);
            boolean laneAccepts = (progress[lane] <= 0 || sameRecipeContext)
                    && (currentInput.isEmpty()
                    || sameRecipeContext && contextRemaining[lane] > 0);
            if (laneAccepts) {
                ItemStack trial = cleanInput.copyWithCount(requested);
                ItemStack remainder = inputSlots.get(lane).insertItem(
                        trial, Action.SIMULATE, AutomationType.EXTERNAL);
                laneCapacities[lane] = requested - remainder.getCount();
            }
        }
        // The batch policy spreads the request over the lane capacities; null means no acceptable
        // plan, and the method rejects before any slot is touched.
        int[] assignments = NatureAltarAutomationBatchPolicy.plan(
                requested, laneCapacities);
        if (assignments == null) {
            return false;
        }
        // Copies of inputs, locks, signatures and context are taken before executing so any
        // failure can put every lane back; progress is not part of the copy because this method
        // never writes it.
        ItemStack[] previousInputs = new ItemStack[tier.processes];
        ResourceLocation[] previousLocks = Arrays.copyOf(lockedRecipes, lockedRecipes.length);
        String[] previousSignatures = Arrays.copyOf(lockedRecipeSignatures, lockedRecipeSignatures.length);
        int[] previousContext = Arrays.copyOf(contextRemaining, contextRemaining.length);
        for (int lane = 0; lane < tier.processes; lane++) {
            previousInputs[lane] = inputSlots.get(lane).getStack().copy();
        }
        try {
            for (int lane = 0; lane < tier.processes; lane++) {
                int amount = assignments[lane];
                if (amount > 0) {
                    ItemStack actual = cleanInput.copyWithCount(amount);
                    ItemStack remainder = inputSlots.get(lane).insertItem(
                            actual, Action.EXECUTE, AutomationType.EXTERNAL);
                    // A real insert that leaves a remainder, differing from the simulation, undoes
                    // every lane changed so far.
                    if (!remainder.isEmpty()) {
                        restoreAutomatedInputState(previousInputs, previousLocks,
                                previousSignatures, previousContext);
                        return false;
                    }
                    // The context policy combines the existing count with the amount accepted; a
                    // negative result is treated as a failure and rolled back.
                    int updatedContext = NatureAltarContextCountPolicy.onAccepted(
                            contextRemaining[lane], amount);
                    if (updatedContext < 0) {
                        restoreAutomatedInputState(previousInputs, previousLocks,
                                previousSignatures, previousContext);
                        return false;
                    }
                    lockedRecipes[lane] = recipeId;
                    lockedRecipeSignatures[lane] = selectedSignature;
                    contextRemaining[lane] = updatedContext;
                    // The lane's monitor is unpaused so it looks up the newly locked recipe on the
                    // next tick.
                    if (recipeCacheLookupMonitors != null && lane < recipeCacheLookupMonitors.length
                            && recipeCacheLookupMonitors[lane] != null) {
                        recipeCacheLookupMonitors[lane].unpause();
                    }
                }
            }
            markForSave();
            return true;
        } catch (RuntimeException | Error exception) {
            restoreAutomatedInputState(previousInputs, previousLocks,
                    previousSignatures, previousContext);
            throw exception;
        }
    }

    private void restoreAutomatedInputState(ItemStack[] previousInputs, ResourceLocation[] previousLocks,
            String[] previousSignatures, int[] previousContext) {
        // Slots are restored with setStack, then the lock, signature and context arrays are copied
        // back up to the shorter length.
        for (int lane = 0; lane < tier.processes; lane++) {
            inputSlots.get(lane).setStack(previousInputs[lane]);
        }
        System.arraycopy(previousLocks, 0, lockedRecipes, 0,
                Math.min(previousLocks.length, lockedRecipes.length));
        System.arraycopy(previousSignatures, 0, lockedRecipeSignatures, 0,
                Math.min(previousSignatures.length, lockedRecipeSignatures.length));
        System.arraycopy(previousContext, 0, contextRemaining, 0,
                Math.min(previousContext.length, contextRemaining.length));
        markForSave();
    }

    private Optional<NatureAuraRecipeBridge.AltarRecipeView> findExactAutomationRecipe(
            ItemStack input, ResourceLocation recipeId) {
        if (level == null || recipeId == null || input == null || input.isEmpty()) {
            return Optional.empty();
        }
        // A pattern marker that names a different recipe rules the input out even if the item
        // itself would match.
        if (NatureAuraRecipeBridge.hasPatternRecipeMarker(input)
                && !NatureAuraRecipeBridge.patternMarkerMatchesRecipe(level, input, recipeId)) {
            return Optional.empty();
        }
        ItemStack cleanInput = NatureAuraRecipeBridge.recipeInputView(input);
        return NatureAuraRecipeScanner.find(level.getRecipeManager(), recipeId)
                .filter(recipe -> recipe.input().test(cleanInput))
                .filter(recipe -> !recipe.requiresCatalyst()
                        || NatureAuraRecipeBridge.hasMatchingCatalyst(recipe, getCatalystStacks()));
    }

    @Override
    public IEnergyContainer mekanismMagicEnergyContainer() {
        return energyContainer;
    }

    /** Busy when there are no input lanes or every lane is filled to its limit. */
    @Override
    public boolean mekanismMagicIsBusy() {
        if (inputSlots == null || inputSlots.isEmpty()) {
            return true;
        }
        return inputSlots.stream().allMatch(slot -> {
            ItemStack stack = slot.getStack();
            return !stack.isEmpty() && stack.getCount() >= slot.getLimit(stack);
        });
    }

    public boolean hasFactoryWarningContext(int cacheIndex) {
        // A lane has warning context only when its input slot holds something.
        return cacheIndex >= 0 && cacheIndex < inputSlots.size()
                && !inputSlots.get(cacheIndex).getStack().isEmpty();
    }

    private boolean hasAnyFactoryWarningContext() {
        return inputSlots.stream().anyMatch(slot -> !slot.getStack().isEmpty());
    }

    @Override
    public BooleanSupplier getWarningCheck(OperationTracker.RecipeError error, int cacheIndex) {
        BooleanSupplier baseWarning = super.getWarningCheck(error, cacheIndex);
        // Aura and energy warnings show when any lane has input; every other warning needs input
        // in its own lane.
        if (error == NOT_ENOUGH_AURA) {
            return () -> hasAnyFactoryWarningContext() && baseWarning.getAsBoolean();
        }
        if (error == OperationTracker.RecipeError.NOT_ENOUGH_ENERGY) {
            return () -> hasAnyFactoryWarningContext() && baseWarning.getAsBoolean();
        }
        return () -> hasFactoryWarningContext(cacheIndex) && baseWarning.getAsBoolean();
    }

    @Override
    public void recalculateUpgrades(Upgrade upgrade) {
        super.recalculateUpgrades(upgrade);
        // A speed change recomputes each lane's required ticks from its locked recipe's duration,
        // giving unlocked or unknown lanes 1; the null checks skip this while the fields are not
        // set up yet.
        if (upgrade == Upgrade.SPEED && auraStorage != null && requiredTicks != null && inputSlots != null) {
            ensureProcessState();
            for (int lane = 0; lane < tier.processes; lane++) {
                ResourceLocation lockedRecipe = lockedRecipes[lane];
                Optional<NatureAuraRecipeBridge.AltarRecipeView> selectedRecipe =
                        level == null || lockedRecipe == null
                                ? Optional.empty()
                                : NatureAuraRecipeScanner.find(level.getRecipeManager(), lockedRecipe);
                requiredTicks[lane] = selectedRecipe.isEmpty()
                        ? 1
                        : Math.max(1, MekanismUtils.getTicks(this, selectedRecipe.get().duration()));
            }
            // Wakes lanes so they retry with the new timing, and saves the recomputed ticks.
            wakeAuraRecipes();
            markForSave();
        }
        // A change in the creative magic upgrade wakes lanes, since creative aura changes whether
        // the aura checks pass.
        if (upgrade == MagicUpgrades.creativeMagic() && auraStorage != null) {
            wakeAuraRecipes();
        }
    }
}
