/*
 * Base block entity for machines that hold Nature's Aura aura, handing all aura storage, per-side
 * modes, type checks and GUI sync to one NatureAuraStorageComponent built in the constructor. At
 * the start of each server update it clears the warning and refreshes the aura type. Only then
 * does the parent update run, which feeds the recipe-resource checks below. Recipes check their
 * aura cost with a simulated exact drain, then pay it with a real one. A creative upgrade skips
 * the payment. Saving and loading write the parent data first, then the aura storage, then the
 * subclass hook.
 */
package com.example.mekanismmagic.integration.naturesaura;

import com.example.mekanismmagic.blockentity.NativeMagicMachineBlockEntity;
import com.example.mekanismmagic.integration.common.recipe.MachineRecipeResult;
import com.example.mekanismmagic.upgrade.MagicUpgrades;

import de.ellpeck.naturesaura.api.aura.container.IAuraContainer;
import de.ellpeck.naturesaura.api.aura.type.IAuraType;

import java.util.Map;

import mekanism.common.inventory.container.MekanismContainer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public abstract class NatureAuraMachineBlockEntity extends NativeMagicMachineBlockEntity implements AuraSideModeHost {
    private final NatureAuraStorageComponent auraStorage;

    /**
     * Per-side aura mode: the two flags say whether aura may enter or leave through that side, and
     * shortName is the short label for the side.
     */
    public enum AuraSideMode {
        NONE(false, false, "--"),
        INPUT(true, false, "IN"),
        OUTPUT(false, true, "OUT"),
        INPUT_OUTPUT(true, true, "IO");

        private final boolean input;
        private final boolean output;
        private final String shortName;

        AuraSideMode(boolean input, boolean output, String shortName) {
            this.input = input;
            this.output = output;
            this.shortName = shortName;
        }

        public AuraSideMode next() {
            // Wraps forward, so INPUT_OUTPUT (ordinal 3) gives (3 + 1) % 4 = 0, which is NONE.
            return values()[(ordinal() + 1) % values().length];
        }

        public AuraSideMode previous() {
            // floorMod keeps the index non-negative: NONE gives floorMod(-1, 4) = 3, which is
            // INPUT_OUTPUT, where plain % would give -1 and throw.
            return values()[Math.floorMod(ordinal() - 1, values().length)];
        }

        public boolean allowsInput() {
            return input;
        }

        public boolean allowsOutput() {
            return output;
        }

        public String shortName() {
            return shortName;
        }
    }

    protected NatureAuraMachineBlockEntity(Holder<Block> block, BlockPos pos, BlockState state, int auraCapacity, int auraTransferRate, AuraSideMode defaultAuraSideMode) {
        super(block, pos, state);
        // The component gets the machine's hooks as callbacks rather than a reference to the block
        // entity: level access, the creative-upgrade test, marking dirty, capability invalidation
        // (skipped while no level is set), the change hook and the aura type supplier.
        auraStorage = new NatureAuraStorageComponent(
            this::getLevel,
            this::hasCreativeAuraUpgrade,
            () -> setChanged(),
            () -> {
                if (level != null) {
                    level.invalidateCapabilities(worldPosition);
                }
            },
            this::onAuraChanged,
            auraCapacity,
            auraTransferRate,
            defaultAuraSideMode,
            this::getOperatingAuraType
        );
    }

    @Nullable
    protected IAuraType getOperatingAuraType() {
        // Null until the block entity has a level; otherwise the aura type that Nature's Aura
        // assigns to that level.
        return level == null ? null : IAuraType.forLevel(level);
    }

    @Nullable
    public final IAuraContainer getAuraContainer(@Nullable Direction side) {
        return auraStorage.getContainer(side);
    }

    @Override
    public final AuraSideMode getAuraSideMode(Direction side) {
        return auraStorage.getSideMode(side);
    }

    /**
     * Takes a raw direction index rather than a Direction, as GUI buttons send it; the component
     * alone decides how the index is read.
     */
    public final void cycleAuraSideMode(int directionIndex) {
        auraStorage.cycle(directionIndex);
    }

    @Override
    public final void setAuraSideMode(Direction side, AuraSideMode mode) {
        auraStorage.setAuraSideMode(side, mode);
    }

    @Override
    public final void setAuraSideModes(Map<Direction, AuraSideMode> modes) {
        auraStorage.setAuraSideModes(modes);
    }

    @Override
    public final boolean isCreativeAuraActive() {
        return auraStorage.isCreativeAuraActive();
    }

    @Override
    public final int getStoredAura() {
        return auraStorage.getStored();
    }

    @Override
    public final int getAuraCapacity() {
        return auraStorage.capacity();
    }

    @Override
    public final int getAuraColor() {
        return auraStorage.color();
    }

    public final boolean hasAuraTypeMismatch() {
        return auraStorage.mismatch();
    }

    public final boolean hasNotEnoughAura() {
        return auraStorage.notEnough();
    }

    protected final boolean hasCreativeAuraUpgrade() {
        // Creative mode needs at least one creative-magic upgrade installed; with no upgrade
        // component it is false.
        return getComponent() != null && getComponent().getUpgrades(MagicUpgrades.creativeMagic()) > 0;
    }

    protected final boolean refreshAuraTypeState() {
        return auraStorage.refreshTypeState();
    }

    protected final int budgetedStore(int amount, boolean simulate) {
        return auraStorage.budgetedStore(amount, simulate);
    }

    protected final int budgetedDrain(int amount, boolean simulate) {
        return auraStorage.budgetedDrain(amount, simulate);
    }

    protected final boolean storeAuraExact(int amount, boolean simulate) {
        return auraStorage.exactStore(amount, simulate);
    }

    protected final boolean drainAuraExact(int amount, boolean simulate) {
        return auraStorage.exactDrain(amount, simulate);
    }

    /**
     * Paired with restoreNatureAuraFromUpgrade so the stored aura state survives when the machine
     * is swapped for an upgraded one.
     */
    protected final NatureAuraStorageComponent.Snapshot snapshotNatureAuraForUpgrade() {
        return auraStorage.snapshot();
    }

    protected final void restoreNatureAuraFromUpgrade(NatureAuraStorageComponent.Snapshot snapshot) {
        auraStorage.restore(snapshot);
    }

    @Override
    protected boolean onUpdateServer() {
        // The reset must come before super.onUpdateServer so the parent's recipe checks work with
        // a cleared warning and a current aura type.
        beginNatureAuraUpdate();
        return super.onUpdateServer();
    }

    protected final void beginNatureAuraUpdate() {
        auraStorage.resetWarning();
        auraStorage.refreshTypeState();
    }

    @Override
    protected boolean hasRecipeResources(MachineRecipeResult recipe) {
        int cost = recipe.resourceCost(NatureAuraMachineConfig.AURA_RESOURCE);
        // Only a simulated drain happens here, so checking never spends aura, and a zero or
        // negative cost always passes. The not-enough flag is set either way, so the last check
        // decides the warning.
        boolean available = cost <= 0 || hasCreativeAuraUpgrade() || auraStorage.exactDrain(cost, true);
        auraStorage.setNotEnough(!available);
        return available;
    }

    @Override
    protected boolean consumeRecipeResources(MachineRecipeResult recipe) {
        int cost = recipe.resourceCost(NatureAuraMachineConfig.AURA_RESOURCE);
        // Pays the same cost for real; with a creative upgrade or a cost of 0 or less nothing is
        // drained and the result is true.
        return cost <= 0 || hasCreativeAuraUpgrade() || auraStorage.exactDrain(cost, false);
    }

    @Override
    public void addContainerTrackers(MekanismContainer container) {
        super.addContainerTrackers(container);
        auraStorage.addTrackers(container);
    }

    @Override
    protected final void saveNativeMachineData(CompoundTag tag, HolderLookup.Provider registries) {
        // Subclasses add data through saveNatureAuraMachineData, because this method is final;
        // keep this order matched with loadNativeMachineData.
        super.saveNativeMachineData(tag, registries);
        auraStorage.save(tag, registries);
        saveNatureAuraMachineData(tag, registries);
    }

    @Override
    protected final void loadNativeMachineData(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadNativeMachineData(tag, registries);
        auraStorage.load(tag, registries);
        loadNatureAuraMachineData(tag, registries);
    }

    protected void saveNatureAuraMachineData(CompoundTag tag, HolderLookup.Provider registries) {}

    protected void loadNatureAuraMachineData(CompoundTag tag, HolderLookup.Provider registries) {}

    /**
     * Passed to the storage component as its change callback; empty here so subclasses override
     * only when they need it.
     */
    protected void onAuraChanged() {}
}
