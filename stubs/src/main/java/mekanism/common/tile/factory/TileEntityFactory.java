// Stand-in for Mekanism's TileEntityFactory: only the members this mod calls.
package mekanism.common.tile.factory;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import mekanism.api.IContentsListener;
import mekanism.api.inventory.IInventorySlot;
import mekanism.api.recipes.cache.CachedRecipe;
import mekanism.api.recipes.cache.CachedRecipe.OperationTracker.RecipeError;
import mekanism.common.block.attribute.AttributeTier;
import mekanism.common.capabilities.energy.MachineEnergyContainer;
import mekanism.common.capabilities.holder.slot.InventorySlotHelper;
import mekanism.common.inventory.container.MekanismContainer;
import mekanism.common.inventory.container.sync.SyncableBoolean;
import mekanism.common.inventory.container.sync.SyncableInt;
import mekanism.common.inventory.container.sync.SyncableLong;
import mekanism.common.inventory.slot.EnergyInventorySlot;
import mekanism.common.recipe.lookup.monitor.FactoryRecipeCacheLookupMonitor;
import mekanism.common.tier.FactoryTier;
import mekanism.common.tile.base.TileEntityMekanism;
import mekanism.common.tile.component.TileComponentConfig;
import mekanism.common.tile.component.TileComponentEjector;
import mekanism.common.tile.interfaces.ISideConfiguration;
import mekanism.common.upgrade.IUpgradeData;
import mekanism.common.upgrade.MachineUpgradeData;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A machine with one lane per process of its tier. Each lane has its own recipe cache, progress,
 * active state and errors; the lanes share the energy buffer and the side configuration.
 */
public abstract class TileEntityFactory<RECIPE> extends TileEntityMekanism implements ISideConfiguration {
    // Set while the super constructor runs, so no initializers.
    public FactoryTier tier;
    public int[] progress;
    protected MachineEnergyContainer<TileEntityFactory<?>> energyContainer;
    protected EnergyInventorySlot energySlot;
    protected TileComponentConfig configComponent;
    protected TileComponentEjector ejectorComponent;
    protected FactoryRecipeCacheLookupMonitor<RECIPE>[] recipeCacheLookupMonitors;
    protected BooleanSupplier[] recheckAllRecipeErrors;
    private boolean[] activeStates;

    protected final ErrorTracker errorTracker;
    protected boolean sorting;
    /**
     * The value stays fixed at 200 because this stub does not override recalculateUpgrades, so
     * speed upgrades never shorten a lane's run. Mekanism's factory recomputes it whenever the
     * speed upgrade count changes.
     */
    protected int ticksRequired = 200;
    private long lastUsage;

    @SuppressWarnings("unchecked")
    protected TileEntityFactory(Holder<Block> block, BlockPos pos, BlockState state, List<RecipeError> errorTypes,
            Set<RecipeError> globalErrorTypes) {
        super(block, pos, state);
        errorTracker = new ErrorTracker(errorTypes, globalErrorTypes, processCount());
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void presetVariables() {
        super.presetVariables();
        AttributeTier<?> tierAttribute = getMachineType() == null ? null : getMachineType().get(AttributeTier.class);
        tier = tierAttribute != null && tierAttribute.tier() instanceof FactoryTier factoryTier ? factoryTier : FactoryTier.BASIC;
        progress = new int[processCount()];
        activeStates = new boolean[processCount()];
        recipeCacheLookupMonitors = new FactoryRecipeCacheLookupMonitor[processCount()];
        recheckAllRecipeErrors = new BooleanSupplier[processCount()];
        for (int process = 0; process < processCount(); process++) {
            recipeCacheLookupMonitors[process] = new FactoryRecipeCacheLookupMonitor<>(this, process);
            recheckAllRecipeErrors[process] = () -> false;
        }
        configComponent = new TileComponentConfig(this, getMachineType() == null ? Set.of() : getMachineType().getSideConfig());
        ejectorComponent = new TileComponentEjector(this);
        energyContainer = MachineEnergyContainer.input(this, this::markForSave);
    }

    @Override
    protected List<IInventorySlot> getInitialInventory(IContentsListener listener) {
        InventorySlotHelper builder = InventorySlotHelper.forSideWithConfig(this);
        addSlots(builder, listener, () -> {
            listener.onContentsChanged();
            for (FactoryRecipeCacheLookupMonitor<RECIPE> monitor : recipeCacheLookupMonitors) {
                monitor.unpause();
            }
        });
        energySlot = builder.addSlot(EnergyInventorySlot.fillOrConvert(energyContainer, this::getLevel, listener, 7, 13));
        return builder.build();
    }

    /** The lane count: the tier's processes (an add-on's own tier set overrides it). */
    protected int processCount() {
        return tier.processes;
    }

    /** Adds the lanes' slots (and anything else) in slot order. */
    protected abstract void addSlots(InventorySlotHelper builder, IContentsListener listener, IContentsListener updateSortingListener);

    /** A listener that also makes every lane look its recipe up again. */
    protected IContentsListener markAllMonitorsChanged(IContentsListener listener) {
        return () -> {
            listener.onContentsChanged();
            for (FactoryRecipeCacheLookupMonitor<RECIPE> monitor : recipeCacheLookupMonitors) {
                monitor.onChange();
            }
        };
    }

    public abstract RECIPE getRecipe(int cacheIndex);

    public abstract CachedRecipe<RECIPE> createNewCachedRecipe(RECIPE recipe, int cacheIndex);

    /** Whether a lane's cached recipe may keep running. */
    public boolean isCachedRecipeStillValid(CachedRecipe<RECIPE> cached, int cacheIndex) {
        return cached.isInputValid();
    }

    public boolean isSorting() {
        return sorting;
    }

    /** The sorting tab's switch: spread inputs over the lanes or not. */
    public void toggleSorting() {
        sorting = !sorting;
        markForSave();
    }

    /** Runs every lane once; returns whether anything a client shows changed. */
    @Override
    protected boolean onUpdateServer() {
        // Unlike Mekanism's factory tick, this one never charges the buffer from the energy slot
        // and never spreads inputs over the lanes when sorting is on. Only the lanes' recipe
        // monitors run.
        boolean changed = super.onUpdateServer();
        long before = energyContainer.getEnergy();
        for (FactoryRecipeCacheLookupMonitor<RECIPE> monitor : recipeCacheLookupMonitors) {
            changed |= monitor.updateAndProcess();
        }
        lastUsage = Math.max(0, before - energyContainer.getEnergy());
        return changed;
    }

    public void setActiveState(boolean state, int cacheIndex) {
        activeStates[cacheIndex] = state;
        boolean any = false;
        for (boolean active : activeStates) {
            any |= active;
        }
        setActive(any);
    }

    public IInventorySlot getInventorySlot(int slot, Direction side) {
        List<IInventorySlot> slots = getInventorySlots(side);
        return slot >= 0 && slot < slots.size() ? slots.get(slot) : null;
    }

    public BooleanSupplier getWarningCheck(RecipeError error, int processIndex) {
        return () -> errorTracker.hasError(error, processIndex);
    }

    public double getScaledProgress(int toScale, int process) {
        return (double) progress[process] * toScale / Math.max(1, ticksRequired);
    }

    public long getLastUsage() {
        return lastUsage;
    }

    @Override
    public MachineEnergyContainer<TileEntityFactory<?>> getEnergyContainer() {
        return energyContainer;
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
    public void addContainerTrackers(MekanismContainer container) {
        super.addContainerTrackers(container);
        container.track(SyncableBoolean.create(this::isSorting, value -> sorting = value));
        container.track(SyncableLong.create(this::getLastUsage, value -> lastUsage = value));
        container.track(SyncableLong.create(energyContainer::getEnergy, energyContainer::setEnergy));
        for (int process = 0; process < processCount(); process++) {
            container.track(SyncableInt.create(progress, process));
        }
    }

    @Override
    public void parseUpgradeData(HolderLookup.Provider registries, IUpgradeData data) {
        super.parseUpgradeData(registries, data);
        if (data instanceof MachineUpgradeData machineData) {
            System.arraycopy(machineData.progress, 0, progress, 0, Math.min(progress.length, machineData.progress.length));
            sorting = machineData.sorting;
            if (machineData.energyContainer != null) {
                energyContainer.setEnergy(machineData.energyContainer.getEnergy());
            }
            energySlot.setStack(machineData.energyStack);
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putIntArray("progress", progress);
        tag.putBoolean("sorting", sorting);
        tag.putLong("energy", energyContainer.getEnergy());
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        int[] saved = tag.getIntArray("progress");
        System.arraycopy(saved, 0, progress, 0, Math.min(saved.length, progress.length));
        sorting = tag.getBoolean("sorting");
        energyContainer.setEnergy(tag.getLong("energy"));
    }

    /**
     * The errors of the listed types each lane last reported; global ones count for the machine when
     * any lane has them.
     */
    public static final class ErrorTracker {
        private final List<RecipeError> errorTypes;
        private final Set<RecipeError> globalErrorTypes;
        private final List<Set<RecipeError>> laneErrors = new ArrayList<>();

        public ErrorTracker(List<RecipeError> errorTypes, Set<RecipeError> globalErrorTypes, int processes) {
            this.errorTypes = List.copyOf(errorTypes);
            this.globalErrorTypes = Set.copyOf(globalErrorTypes);
            for (int process = 0; process < processes; process++) {
                laneErrors.add(new HashSet<>());
            }
        }

        public void onErrorsChanged(Set<RecipeError> errors, int processIndex) {
            Set<RecipeError> lane = laneErrors.get(processIndex);
            lane.clear();
            // Only the listed error types are tracked; any other error never shows.
            errors.stream().filter(errorTypes::contains).forEach(lane::add);
        }

        public boolean hasError(RecipeError error, int processIndex) {
            if (globalErrorTypes.contains(error)) {
                return laneErrors.stream().anyMatch(errors -> errors.contains(error));
            }
            return processIndex >= 0 && processIndex < laneErrors.size() && laneErrors.get(processIndex).contains(error);
        }

        public List<RecipeError> errorTypes() {
            return errorTypes;
        }
    }
}
