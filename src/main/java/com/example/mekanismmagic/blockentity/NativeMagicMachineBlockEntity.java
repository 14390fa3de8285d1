/*
 * Gives every magic machine its side config, energy buffer, logically indexed inventory, saving,
 * syncing, upgrade transfer, and a generic single-recipe processing loop. Construction runs
 * presetVariables, which creates the config, ejector and energy container, before
 * getInitialInventory asks subclasses to register slots through registerLogicalSlot. Each server
 * tick, onUpdateServer copies the logical slots into a working handler and looks a recipe up only
 * when the copy's hash or the lookup revision changes. It then checks inputs, output room, extra
 * resources and energy, advances progress, and finishes the craft once progress reaches the
 * required ticks. Subclasses change the loop through the protected hooks and report display, busy
 * state and pattern slots through the automation interfaces.
 */
package com.example.mekanismmagic.blockentity;

import com.example.mekanismmagic.api.IMekanismMagicAutomation;
import com.example.mekanismmagic.api.IRecipeItemDisplay;
import com.example.mekanismmagic.api.RecipeEntityDisplayState;
import com.example.mekanismmagic.api.RecipeItemDisplayState;
import com.example.mekanismmagic.integration.common.network.MachineNetworkLifecycleHooks;
import com.example.mekanismmagic.integration.common.recipe.InputUse;
import com.example.mekanismmagic.integration.common.recipe.MachineRecipeResult;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Optional;
import java.util.TreeMap;

import mekanism.api.Action;
import mekanism.api.AutomationType;
import mekanism.api.IContentsListener;
import mekanism.api.Upgrade;
import mekanism.api.energy.IEnergyContainer;
import mekanism.api.inventory.IInventorySlot;
import mekanism.common.capabilities.energy.MachineEnergyContainer;
import mekanism.common.capabilities.holder.slot.InventorySlotHelper;
import mekanism.common.inventory.container.MekanismContainer;
import mekanism.common.inventory.container.sync.SyncableBoolean;
import mekanism.common.inventory.container.sync.SyncableInt;
import mekanism.common.inventory.container.sync.SyncableLong;
import mekanism.common.inventory.slot.EnergyInventorySlot;
import mekanism.common.lib.transmitter.TransmissionType;
import mekanism.common.tile.base.TileEntityMekanism;
import mekanism.common.tile.component.TileComponentConfig;
import mekanism.common.tile.component.TileComponentEjector;
import mekanism.common.tile.component.config.ConfigInfo;
import mekanism.common.tile.component.config.DataType;
import mekanism.common.tile.component.config.slot.InventorySlotInfo;
import mekanism.common.tile.interfaces.ISideConfiguration;
import mekanism.common.upgrade.IUpgradeData;
import mekanism.common.upgrade.MachineUpgradeData;
import mekanism.common.util.MekanismUtils;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.ItemStackHandler;

/**
 * The base of every magic machine. Slots are registered under stable logical indices (the save
 * format), the side configuration exists before any slot or tank is built, and onUpdateServer
 * runs a generic recipe loop that machines with their own loop replace.
 */
public abstract class NativeMagicMachineBlockEntity extends TileEntityMekanism
        implements ISideConfiguration, IMekanismMagicAutomation, IRecipeItemDisplay {
    /**
     * Save key of a compound whose entries are keyed by the logical index as a string, such as 0
     * or 3.
     */
    private static final String SLOTS_TAG = "mekanism_magic_slots";

    protected IInventorySlot inputSlot;
    protected IInventorySlot outputSlot;
    protected EnergyInventorySlot energySlot;
    protected MachineEnergyContainer<NativeMagicMachineBlockEntity> energyContainer;
    protected int progress;
    protected int progressRequired;
    /**
     * Empty means no recipe is in progress; otherwise it holds the id of the recipe that progress
     * belongs to.
     */
    protected String activeRecipe = "";

    // Filled while the super constructor runs, so these have no initializers.
    private TileComponentConfig configComponent;
    private TileComponentEjector ejectorComponent;
    /**
     * Created lazily in registerLogicalSlot, since slots are registered during the super
     * constructor.
     */
    private TreeMap<Integer, IInventorySlot> logicalSlots;

    private final RecipeItemDisplayState recipeItemDisplay = new RecipeItemDisplayState();
    private final RecipeEntityDisplayState recipeEntityDisplay = new RecipeEntityDisplayState();
    private MachineRecipeResult cachedRecipe;
    /**
     * Long.MIN_VALUE forces a fresh lookup on the next tick, and the field is reset to it after
     * every finished craft.
     */
    private long cachedRecipeKey = Long.MIN_VALUE;
    /**
     * Warnings are cleared at the start of each tick, set by the loop, and synced to the open
     * screen.
     */
    private boolean notEnoughEnergyWarning;
    private boolean reducedEnergyWarning;
    private boolean inputDoesntProduceOutputWarning;

    protected NativeMagicMachineBlockEntity(Holder<Block> block, BlockPos pos, BlockState state) {
        super(block, pos, state);
    }

    @Override
    protected void presetVariables() {
        super.presetVariables();
        configComponent = new TileComponentConfig(this, nativeTransmissions());
        ejectorComponent = new TileComponentEjector(this);
        if (getMachineType() != null && getMachineType().hasEnergyConfig()) {
            energyContainer = MachineEnergyContainer.input(this, this::markForSave);
        }
    }

    @Override
    protected List<IInventorySlot> getInitialInventory(IContentsListener listener) {
        // Machine slots come first and the energy slot last; the helper reads the side config set
        // in presetVariables.
        InventorySlotHelper helper = InventorySlotHelper.forSideWithConfig(this);
        createMachineSlots(helper, listener);
        if (energyContainer != null) {
            energySlot = helper.addSlot(EnergyInventorySlot.fillOrConvert(energyContainer, this::getLevel, listener,
                    energySlotX(), energySlotY()));
        }
        return helper.build();
    }

    /** The side config types: the machine type's, as a mutable set subclasses may add to. */
    protected EnumSet<TransmissionType> nativeTransmissions() {
        // A fresh mutable set, so subclasses can add types to the result before the config
        // component is built from it.
        EnumSet<TransmissionType> types = EnumSet.noneOf(TransmissionType.class);
        if (getMachineType() != null) {
            types.addAll(getMachineType().getSideConfig());
        }
        return types;
    }

    protected abstract void createMachineSlots(InventorySlotHelper slotHelper, IContentsListener listener);

    protected <S extends IInventorySlot> S registerLogicalSlot(InventorySlotHelper slotHelper, int logicalIndex, S slot) {
        if (logicalSlots == null) {
            logicalSlots = new TreeMap<>();
        }
        // A second slot with the same logical index throws, since that index is both the save key
        // and the slot's position in the working copy.
        if (logicalSlots.putIfAbsent(logicalIndex, slot) != null) {
            throw new IllegalStateException("Logical slot " + logicalIndex + " registered twice");
        }
        // Container order follows call order, while the logical index alone decides where the slot
        // is saved.
        return slotHelper.addSlot(slot);
    }

    /** Null when no slot has that logical index. */
    public IInventorySlot getLogicalSlot(int logicalIndex) {
        return logicalSlots == null ? null : logicalSlots.get(logicalIndex);
    }

    /** Exposes inputs, outputs and extras on the item sides and sets the default side layout. */
    protected ConfigInfo setupNativeItemIO(List<? extends IInventorySlot> inputs, List<? extends IInventorySlot> outputs,
            List<? extends IInventorySlot> extras) {
        // Null when the machine has no item side config, in which case no slot is exposed. Inputs
        // and extras accept insertion but not extraction, and outputs the reverse; empty lists add
        // nothing. Default sides are applied after the slot infos exist, and the ejector is
        // pointed at the item config last.
        ConfigInfo items = configComponent.getConfig(TransmissionType.ITEM);
        if (items == null) {
            return null;
        }
        addNativeItemSlotInfo(items, DataType.INPUT, true, false, inputs);
        addNativeItemSlotInfo(items, DataType.OUTPUT, false, true, outputs);
        addNativeItemSlotInfo(items, DataType.EXTRA, true, false, extras);
        DefaultMachineSideConfig.apply(configComponent);
        ejectorComponent.setOutputData(configComponent, TransmissionType.ITEM);
        return items;
    }

    protected void addNativeItemSlotInfo(ConfigInfo config, DataType dataType, boolean canInput, boolean canOutput,
            List<? extends IInventorySlot> slots) {
        if (config != null && !slots.isEmpty()) {
            config.addSlotInfo(dataType, new InventorySlotInfo(canInput, canOutput, slots));
        }
    }

    @Override
    public TileComponentConfig getConfig() {
        return configComponent;
    }

    @Override
    public TileComponentEjector getEjector() {
        return ejectorComponent;
    }

    @Override
    public IEnergyContainer getEnergyContainer() {
        return energyContainer;
    }

    protected int baseEnergyPerTick() {
        // The machine type's usage is a long; values above Integer.MAX_VALUE are capped there.
        return getMachineType() == null ? 0 : (int) Math.min(Integer.MAX_VALUE, getMachineType().getUsage());
    }

    protected int energySlotX() {
        return 143;
    }

    protected int energySlotY() {
        return 35;
    }

    // ---- the generic recipe loop ----

    protected Optional<MachineRecipeResult> findRecipe(ItemStackHandler workingSlots) {
        // The default finds nothing, so a machine that does not override it shows the no-output
        // warning whenever it has input.
        return Optional.empty();
    }

    protected boolean hasAnyRecipeInput() {
        // Checked before any lookup. Without an input slot, or with it empty, the loop resets
        // progress and clears the display.
        return inputSlot != null && !inputSlot.isEmpty();
    }

    /** Changes whenever a recipe found earlier may no longer be the right one. */
    protected long recipeLookupRevision() {
        // Mixed into the lookup key, so a machine can force a new lookup when something outside
        // its slots changes.
        return 0L;
    }

    protected void onRecipeFinished(MachineRecipeResult recipe) {
    }

    protected boolean updateRecipeItemDisplay(ItemStackHandler workingSlots, MachineRecipeResult recipe) {
        return recipeItemDisplay.update(List.of(new RecipeItemDisplayState.Entry(0,
                RecipeItemDisplayState.displayCopy(workingSlots.getStackInSlot(0)),
                RecipeItemDisplayState.displayCopy(recipe.output()))));
    }

    protected boolean hasRecipeResources(MachineRecipeResult recipe) {
        return true;
    }

    protected boolean consumeRecipeResources(MachineRecipeResult recipe) {
        return true;
    }

    protected long energyUsagePerTick(MachineRecipeResult recipe) {
        return energyContainer == null ? 0L : MekanismUtils.getEnergyPerTick(this, baseEnergyPerTick());
    }

    @Override
    protected boolean onUpdateServer() {
        // Energy slot charging and the usage refresh happen before any early return, so they run
        // even when the machine is idle.
        boolean changed = nativeBaseUpdate();
        clearNativeRecipeWarnings();
        // With no level, with canFunction false, or with no input, progress and display reset and
        // the machine is inactive.
        if (level == null || !canFunction() || !hasAnyRecipeInput()) {
            changed |= resetNativeProgress();
            changed |= recipeItemDisplay.clear();
            return finishServerUpdate(changed, false);
        }
        ItemStackHandler working = workingSlots();
        // The lookup revision and the working stacks' hash form the cache key. With revision 0 the
        // key is just the stacks' hash, so only a change in the slots triggers a lookup.
        long key = 31L * recipeLookupRevision() + workingKey(working);
        if (key != cachedRecipeKey) {
            cachedRecipeKey = key;
            cachedRecipe = findRecipe(working).orElse(null);
        }
        MachineRecipeResult recipe = cachedRecipe;
        // With no recipe, progress resets and the no-output warning is set; the cached null is
        // kept until the key changes.
        if (recipe == null) {
            changed |= resetNativeProgress();
            setInputDoesntProduceOutputWarning(true);
            return finishServerUpdate(changed, false);
        }
        // A different recipe from the one in progress starts from zero, so progress never carries
        // over between recipes.
        if (!recipe.id().toString().equals(activeRecipe)) {
            progress = 0;
            activeRecipe = recipe.id().toString();
            changed = true;
        }
        // Every input the recipe names must sit in a registered logical slot with at least the
        // stated count. Otherwise the tick stops with the no-output warning and progress is kept.
        for (InputUse use : recipe.inputs()) {
            IInventorySlot slot = getLogicalSlot(use.slot());
            if (slot == null || slot.getCount() < use.count()) {
                setInputDoesntProduceOutputWarning(true);
                return finishServerUpdate(changed, false);
            }
        }
        // Output room is simulated first; a full output slot stalls the tick without a warning and
        // without losing progress.
        if (outputSlot != null && !outputSlot.insertItem(recipe.output(), Action.SIMULATE, AutomationType.INTERNAL).isEmpty()) {
            return finishServerUpdate(changed, false);
        }
        if (!hasRecipeResources(recipe)) {
            return finishServerUpdate(changed, false);
        }
        // Ticks come from the recipe duration through Mekanism's upgrade scaling and never drop
        // below 1, so a craft always takes at least one tick.
        progressRequired = Math.max(1, MekanismUtils.getTicks(this, recipe.duration()));
        long energyPerTick = energyUsagePerTick(recipe);
        // Energy is checked for this tick only; short of the full amount, the machine stops with
        // the energy warning.
        if (!hasEnergyForRecipe(recipe, energyPerTick)) {
            setNotEnoughEnergyWarning(true);
            return finishServerUpdate(changed, false);
        }
        if (energyPerTick > 0L) {
            energyContainer.extract(energyPerTick, Action.EXECUTE, AutomationType.INTERNAL);
        }
        progress++;
        changed = true;
        // On completion, inputs are taken from the live slots at their logical indices and a copy
        // of the output is inserted. Progress and the active recipe reset, and the cache key is
        // cleared so the next tick looks the recipe up again against the changed slots.
        if (progress >= progressRequired) {
            for (InputUse use : recipe.inputs()) {
                getLogicalSlot(use.slot()).shrinkStack(use.count(), Action.EXECUTE);
            }
            if (outputSlot != null) {
                outputSlot.insertItem(recipe.output().copy(), Action.EXECUTE, AutomationType.INTERNAL);
            }
            progress = 0;
            activeRecipe = "";
            cachedRecipeKey = Long.MIN_VALUE;
            // onRecipeFinished runs before consumeRecipeResources, so a subclass sees the finished
            // recipe before its extra resources are taken.
            onRecipeFinished(recipe);
            consumeRecipeResources(recipe);
        }
        // The display is built from the working copy taken at the start of the tick, so on a
        // completing tick it still shows the inputs from before they were taken.
        changed |= updateRecipeItemDisplay(working, recipe);
        return finishServerUpdate(changed, true);
    }

    /** A copy of every logical slot's stack, indexed by logical slot. */
    private ItemStackHandler workingSlots() {
        // Sized to the highest logical index plus one: indices 0, 2 and 5 give six slots, with 1,
        // 3 and 4 left empty.
        int size = logicalSlots == null || logicalSlots.isEmpty() ? 0 : logicalSlots.lastKey() + 1;
        ItemStackHandler working = new ItemStackHandler(size);
        if (logicalSlots != null) {
            // Stacks are copied, so recipe lookup cannot alter the machine's real slots.
            logicalSlots.forEach((index, slot) -> working.setStackInSlot(index, slot.getStack().copy()));
        }
        return working;
    }

    private static long workingKey(ItemStackHandler working) {
        List<ItemStack> stacks = new ArrayList<>();
        for (int index = 0; index < working.getSlots(); index++) {
            stacks.add(working.getStackInSlot(index));
        }
        return ItemStack.hashStackList(stacks);
    }

    private boolean resetNativeProgress() {
        // Returns false when nothing was running, so an idle tick does not count as a change.
        if (progress == 0 && activeRecipe.isEmpty()) {
            return false;
        }
        progress = 0;
        activeRecipe = "";
        return true;
    }

    /** The start of every tick: charges from the energy slot and refreshes the usage. */
    protected boolean nativeBaseUpdate() {
        if (energySlot != null) {
            energySlot.fillContainerOrConvert();
        }
        if (energyContainer != null) {
            energyContainer.setEnergyPerTick(MekanismUtils.getEnergyPerTick(this, baseEnergyPerTick()));
        }
        return false;
    }

    /** The end of every tick: sets the active state and saves when something changed. */
    protected boolean finishServerUpdate(boolean changed, boolean active) {
        // The active flag is set on every tick, while setChanged runs only when the tick changed
        // something.
        setActive(active);
        if (changed) {
            setChanged();
        }
        return changed;
    }

    protected void clearNativeRecipeWarnings() {
        notEnoughEnergyWarning = false;
        reducedEnergyWarning = false;
        inputDoesntProduceOutputWarning = false;
    }

    protected void setNotEnoughEnergyWarning(boolean warning) {
        notEnoughEnergyWarning = warning;
    }

    protected void setReducedEnergyWarning(boolean warning) {
        reducedEnergyWarning = warning;
    }

    protected void setInputDoesntProduceOutputWarning(boolean warning) {
        inputDoesntProduceOutputWarning = warning;
    }

    public boolean hasNotEnoughEnergyWarning() {
        return notEnoughEnergyWarning;
    }

    public boolean hasInputDoesntProduceOutputWarning() {
        return inputDoesntProduceOutputWarning;
    }

    /** Whether this tick's energy can be drawn; machines without energy need none. */
    protected boolean hasEnergyForRecipe(MachineRecipeResult recipe, long energyPerTick) {
        // Any shortfall counts as no energy: the simulated extraction must return exactly
        // energyPerTick.
        return energyPerTick <= 0L || energyContainer != null
                && energyContainer.extract(energyPerTick, Action.SIMULATE, AutomationType.INTERNAL) == energyPerTick;
    }

    /** Puts energy back into the buffer; returns how much went back. */
    protected long refundProcessingEnergy(long amount) {
        if (energyContainer == null || amount <= 0L) {
            return 0L;
        }
        // insert returns what did not fit, so inserting 100 with room for 30 returns 70 and this
        // reports 30.
        return amount - energyContainer.insert(amount, Action.EXECUTE, AutomationType.INTERNAL);
    }

    // ---- upgrades ----

    @Override
    public void recalculateUpgrades(Upgrade upgrade) {
        super.recalculateUpgrades(upgrade);
        if (energyContainer != null) {
            // Energy per tick is recomputed here too, so an upgrade change applies before the next
            // tick.
            energyContainer.setEnergyPerTick(MekanismUtils.getEnergyPerTick(this, baseEnergyPerTick()));
        }
        onNativeUpgradeChanged(upgrade);
    }

    protected void onNativeUpgradeChanged(Upgrade upgrade) {
    }

    protected ItemStack getSpiritSourceForUpgrade() {
        return ItemStack.EMPTY;
    }

    protected void setSpiritSourceFromUpgrade(ItemStack source) {
    }

    /** Energy, progress, input and output stacks, components and the AE state go to the next tier. */
    @Override
    public IUpgradeData getUpgradeData(HolderLookup.Provider provider) {
        // Progress goes as a one-element array, the single input and output slots each as a
        // one-slot list, and sorting as false; capture then adds the shared machine state.
        return NativeMachineUpgradeData.capture(new NativeMachineUpgradeData(provider, redstone, getControlType(),
                energyContainer, new int[]{progress}, energySlot,
                inputSlot == null ? List.of() : List.of(inputSlot),
                outputSlot == null ? List.of() : List.of(outputSlot), false, getComponents()) {
        }, this, provider);
    }

    @Override
    public void parseUpgradeData(HolderLookup.Provider provider, IUpgradeData data) {
        super.parseUpgradeData(provider, data);
        if (data instanceof MachineUpgradeData machineData) {
            // Energy moves over only when both tiers have an energy container.
            if (energyContainer != null && machineData.energyContainer != null) {
                energyContainer.setEnergy(machineData.energyContainer.getEnergy());
            }
            // Only the first progress entry and the first input and output stacks are used, so
            // data with several lanes brings over just the first lane.
            progress = machineData.progress.length > 0 ? machineData.progress[0] : 0;
            if (energySlot != null) {
                energySlot.setStack(machineData.energyStack);
            }
            if (inputSlot != null && !machineData.inputStacks.isEmpty()) {
                inputSlot.setStack(machineData.inputStacks.getFirst());
            }
            if (outputSlot != null && !machineData.outputStacks.isEmpty()) {
                outputSlot.setStack(machineData.outputStacks.getFirst());
            }
        }
        // The shared machine state is restored after the slots and energy.
        NativeMachineUpgradeData.restore(data, this, provider);
    }

    // ---- saving, syncing and lifecycle ----

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider provider) {
        super.saveAdditional(tag, provider);
        saveNativeMachineData(tag, provider);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider provider) {
        super.loadAdditional(tag, provider);
        loadNativeMachineData(tag, provider);
    }

    /** Logical slots by index, progress, the active recipe and stored energy. */
    protected void saveNativeMachineData(CompoundTag tag, HolderLookup.Provider provider) {
        CompoundTag slots = new CompoundTag();
        if (logicalSlots != null) {
            logicalSlots.forEach((index, slot) -> {
                // Empty slots are left out; loading turns every missing index back into an empty
                // stack.
                if (!slot.isEmpty()) {
                    slots.put(Integer.toString(index), saveCountedItemStack(slot.getStack(), provider));
                }
            });
        }
        tag.put(SLOTS_TAG, slots);
        tag.putInt("progress", progress);
        tag.putInt("progress_required", progressRequired);
        tag.putString("active_recipe", activeRecipe);
        if (energyContainer != null) {
            tag.putLong("energy", energyContainer.getEnergy());
        }
    }

    protected void loadNativeMachineData(CompoundTag tag, HolderLookup.Provider provider) {
        // Every registered slot is overwritten, so a slot whose index is absent from the saved
        // compound becomes empty. Nothing happens when the tag has no slot compound.
        if (tag.contains(SLOTS_TAG) && logicalSlots != null) {
            CompoundTag slots = tag.getCompound(SLOTS_TAG);
            logicalSlots.forEach((index, slot) -> slot.setStack(slots.contains(Integer.toString(index))
                    ? loadCountedItemStack(slots.getCompound(Integer.toString(index)), provider) : ItemStack.EMPTY));
        }
        // Missing keys read as 0 and an empty string, which means idle.
        progress = tag.getInt("progress");
        progressRequired = tag.getInt("progress_required");
        activeRecipe = tag.getString("active_recipe");
        if (energyContainer != null) {
            energyContainer.setEnergy(tag.getLong("energy"));
        }
    }

    /** A stack with its full count, which may exceed the item's stack size. */
    protected CompoundTag saveCountedItemStack(ItemStack stack, HolderLookup.Provider provider) {
        // An empty stack is written as an empty compound, which loadCountedItemStack reads back as
        // empty.
        return stack.isEmpty() ? new CompoundTag() : (CompoundTag) stack.save(provider);
    }

    protected ItemStack loadCountedItemStack(CompoundTag tag, HolderLookup.Provider provider) {
        return tag.isEmpty() ? ItemStack.EMPTY : ItemStack.parseOptional(provider, tag);
    }

    @Override
    public void addContainerTrackers(MekanismContainer container) {
        super.addContainerTrackers(container);
        // These values are synced to an open screen, and on the client the setters write them back
        // into the fields.
        container.track(SyncableInt.create(this::getProgress, value -> progress = value));
        container.track(SyncableInt.create(this::getProgressRequired, value -> progressRequired = value));
        // Machines without energy sync 0, and a received value is dropped when there is no
        // container.
        container.track(SyncableLong.create(() -> energyContainer == null ? 0L : energyContainer.getEnergy(),
                value -> {
                    if (energyContainer != null) {
                        energyContainer.setEnergy(value);
                    }
                }));
        container.track(SyncableBoolean.create(() -> notEnoughEnergyWarning, value -> notEnoughEnergyWarning = value));
        container.track(SyncableBoolean.create(() -> inputDoesntProduceOutputWarning,
                value -> inputDoesntProduceOutputWarning = value));
    }

    @Override
    public CompoundTag getReducedUpdateTag(HolderLookup.Provider provider) {
        CompoundTag tag = super.getReducedUpdateTag(provider);
        // Both display states ride along in the reduced update tag and are read back in
        // handleUpdateTag.
        recipeItemDisplay.writeUpdateTag(tag, provider);
        recipeEntityDisplay.writeUpdateTag(tag, provider);
        return tag;
    }

    @Override
    public void handleUpdateTag(CompoundTag tag, HolderLookup.Provider provider) {
        super.handleUpdateTag(tag, provider);
        recipeItemDisplay.readUpdateTag(tag, provider);
        recipeEntityDisplay.readUpdateTag(tag, provider);
    }

    @Override
    public void onLoad() {
        super.onLoad();
        onNativeMachineLoaded();
    }

    @Override
    public void clearRemoved() {
        // isRemoved is read before super clears the flag, so the revive hook runs only for a tile
        // that had been removed.
        boolean revived = isRemoved();
        super.clearRemoved();
        if (revived) {
            onNativeMachineRevived();
        }
    }

    @Override
    public void setRemoved() {
        super.setRemoved();
        onNativeMachineRemoved();
    }

    @Override
    public void onChunkUnloaded() {
        super.onChunkUnloaded();
        // Unloading goes straight to its own network hook rather than through the protected
        // lifecycle hooks.
        MachineNetworkLifecycleHooks.onChunkUnloaded(this);
    }

    protected void onNativeMachineLoaded() {
        // A subclass that overrides these hooks replaces the network calls unless it calls super.
        MachineNetworkLifecycleHooks.onLoad(this);
    }

    protected void onNativeMachineRemoved() {
        MachineNetworkLifecycleHooks.onRemoved(this);
    }

    protected void onNativeMachineRevived() {
        MachineNetworkLifecycleHooks.onRevived(this);
    }

    // ---- what automation and the screens see ----

    @Override
    public RecipeItemDisplayState mekanismMagicRecipeItemDisplay() {
        // Returns the live state object, not a copy; the loop and subclasses update it directly.
        return recipeItemDisplay;
    }

    public RecipeEntityDisplayState mekanismMagicRecipeEntityDisplay() {
        return recipeEntityDisplay;
    }

    @Override
    public ResourceLocation mekanismMagicMachineId() {
        return BuiltInRegistries.BLOCK.getKey(getBlockState().getBlock());
    }

    @Override
    public List<IInventorySlot> mekanismMagicPatternInputs() {
        return inputSlot == null ? List.of() : List.of(inputSlot);
    }

    @Override
    public List<IInventorySlot> mekanismMagicPatternOutputs() {
        return outputSlot == null ? List.of() : List.of(outputSlot);
    }

    @Override
    public List<IInventorySlot> mekanismMagicPersistentInputs() {
        return List.of();
    }

    @Override
    public boolean mekanismMagicGroupParallelItemInputs() {
        return false;
    }

    @Override
    public boolean mekanismMagicSupportsPatternAutomation() {
        return false;
    }

    @Override
    public boolean mekanismMagicIsBusy() {
        // Busy while progress is above zero; the loop resets progress on completion, on a recipe
        // change, and when input runs out.
        return progress > 0;
    }

    @Override
    public IEnergyContainer mekanismMagicEnergyContainer() {
        return energyContainer;
    }

    /** One group: every pattern input, spread over the pattern input slots. */
    @Override
    public Optional<List<ItemInputGroup>> mekanismMagicPlanExternalItemInputs(List<PatternStack> inputs, List<PatternStack> outputs) {
        // The base machine does not support pattern automation, so this stays empty unless a
        // subclass turns it on and has pattern input slots.
        if (!mekanismMagicSupportsPatternAutomation() || mekanismMagicPatternInputs().isEmpty()) {
            return Optional.empty();
        }
        return Optional.of(List.of(new ItemInputGroup(inputs, mekanismMagicPatternInputs())));
    }

    public IInventorySlot getNativeOutputSlot() {
        return outputSlot;
    }

    public EnergyInventorySlot getNativeEnergySlot() {
        return energySlot;
    }

    public int getProgress() {
        return progress;
    }

    public int getProgressRequired() {
        return progressRequired;
    }
}
