/*
 * Base for machines that produce aura each server tick and push it to neighbouring aura
 * containers; findRecipe gives them no recipe to run. onUpdateServer runs the native update, the
 * beforeGeneratorTick hook, the subclass's generateAura and then ejectAura, under a re-entrancy
 * flag. Mode 0 follows the level's own aura type and modes 1–3 fix overworld, nether or end. The
 * mode can change only with empty storage and no pending generation, update or output transaction.
 * External pullers wrap their work in begin/endAuraOutputTransaction so that refundGeneratedAura
 * can store back aura they could not place. The mode is saved and loaded, and it is synced to open
 * menus along with lastGeneratedAura.
 */
package com.example.mekanismmagic.integration.naturesaura;

import com.example.mekanismmagic.MekanismMagic;
import com.example.mekanismmagic.integration.common.recipe.MachineRecipeResult;

import de.ellpeck.naturesaura.api.NaturesAuraAPI;
import de.ellpeck.naturesaura.api.aura.container.IAuraContainer;
import de.ellpeck.naturesaura.api.aura.type.IAuraType;

import java.util.Optional;

import mekanism.common.inventory.container.MekanismContainer;
import mekanism.common.inventory.container.sync.SyncableInt;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.ItemStackHandler;

public abstract class NatureAuraGeneratorBlockEntity
        extends NatureAuraMachineBlockEntity {

    public static final int CYCLE_AURA_TYPE_BUTTON_ID = 9352;

    private static final String AURA_TYPE_MODE = "nature_aura_generation_type_mode";

    private int selectedAuraTypeMode;
    private int lastGeneratedAura;
    private int nextOutputSide;
    /**
     * True only while onUpdateServer runs. It blocks nested updates and mode changes.
     */
    private boolean updatingGenerator;
    /**
     * Open between beginAuraOutputTransaction and endAuraOutputTransaction. Refunds are accepted
     * only while it is set.
     */
    private boolean auraOutputTransaction;

    protected NatureAuraGeneratorBlockEntity(Holder<Block> block, BlockPos pos, BlockState state) {
        super(block, pos, state, NatureAuraMachineConfig.GENERATOR_AURA_CAPACITY, NatureAuraMachineConfig.GENERATOR_AURA_TRANSFER,
                NatureAuraMachineBlockEntity.AuraSideMode.OUTPUT);
    }

    @Override
    protected final Optional<MachineRecipeResult> findRecipe(ItemStackHandler inventory) {
        return Optional.empty();
    }

    @Override
    public final boolean mekanismMagicSupportsPatternAutomation() {
        return false;
    }

    protected abstract int generateAura(ServerLevel level);

    /** Hook run each server tick before generation and the output pass. */
    protected void beforeGeneratorTick(ServerLevel level) {
    }

    public final int getLastGeneratedAura() {
        return lastGeneratedAura;
    }

    public final int getSelectedAuraTypeMode() {
        return selectedAuraTypeMode;
    }

    public final IAuraType getGenerationAuraType() {
        return switch (selectedAuraTypeMode) {
            case 1 -> NaturesAuraAPI.TYPE_OVERWORLD;
            case 2 -> NaturesAuraAPI.TYPE_NETHER;
            case 3 -> NaturesAuraAPI.TYPE_END;
            // Mode 0 uses the level's own type, and there is none without a level.
            default -> level == null ? null : IAuraType.forLevel(level);
        };
    }

    @Override
    protected final IAuraType getOperatingAuraType() {
        return getGenerationAuraType();
    }

    protected boolean hasPendingGeneration() {
        return false;
    }

    public final boolean canCycleAuraTypeMode() {
        // Requiring an empty buffer keeps aura that is already stored from being treated as a new
        // type.
        return getStoredAura() == 0 && !hasPendingGeneration()
                && !updatingGenerator && !auraOutputTransaction;
    }

    /** Marks an external output operation as running; refunds are only accepted while it is open. */
    public final boolean beginAuraOutputTransaction() {
        // Refuses on the client, without an aura type, or while a transaction is already open, so
        // transactions never nest.
        if (level == null || level.isClientSide() || auraOutputTransaction
                || getGenerationAuraType() == null) {
            return false;
        }
        auraOutputTransaction = true;
        return true;
    }

    public final void endAuraOutputTransaction() {
        auraOutputTransaction = false;
    }

    /** Stores back up to the requested aura of a matching type and returns the amount restored. */
    public final int refundGeneratedAura(IAuraType expectedType, int requested) {
        // Nothing is refunded outside a server level, on a removed tile, outside a transaction,
        // for a non-positive or typeless request, with creative aura active, or when
        // refreshAuraTypeState reports false.
        if (!(level instanceof ServerLevel) || isRemoved() || !auraOutputTransaction
                || requested <= 0 || expectedType == null || isCreativeAuraActive()
                || !refreshAuraTypeState()) {
            return 0;
        }
        IAuraType current = getGenerationAuraType();
        // The refund must match the current generation type.
        if (current == null || !current.isSimilar(expectedType)) {
            return 0;
        }

        // Capped at free space. Example: capacity 1000, stored 900 and requested 250 give a refund
        // of 100. If storeAuraExact fails, 0 is reported.
        int refund = Math.min(requested, Math.max(0, getAuraCapacity() - getStoredAura()));
        if (refund <= 0) {
            return 0;
        }
        return storeAuraExact(refund, false) ? refund : 0;
    }

    public final boolean cycleAuraTypeMode() {
        if (level == null || level.isClientSide() || !canCycleAuraTypeMode()) {
            return false;
        }
        // Cycles 0 → 1 → 2 → 3 → 0.
        selectedAuraTypeMode = (selectedAuraTypeMode + 1) % 4;
        refreshAuraTypeState();
        // Capability lookups at this position are invalidated so they are rebuilt for the new
        // type.
        level.invalidateCapabilities(worldPosition);
        setChanged();
        sendUpdatePacket();
        return true;
    }

    @Override
    protected final boolean onUpdateServer() {
        // A re-entrant call does no work and reports no change.
        if (updatingGenerator) {
            return false;
        }
        updatingGenerator = true;
        try {
            beginNatureAuraUpdate();
            boolean changed = nativeBaseUpdate();
            clearNativeRecipeWarnings();
            // Reset each tick so the synced value shows only this tick's output.
            lastGeneratedAura = 0;
            if (!(level instanceof ServerLevel serverLevel)) {
                return finishServerUpdate(changed, false);
            }
            beforeGeneratorTick(serverLevel);
            if (canFunction() && getGenerationAuraType() != null && refreshAuraTypeState()) {
                // Negative results from generateAura are clamped to 0.
                lastGeneratedAura = Math.max(0, generateAura(serverLevel));
                changed |= lastGeneratedAura > 0;
            }
            // Ejection runs even on ticks with no generation, so stored aura keeps draining to
            // neighbours.
            changed |= ejectAura(serverLevel);
            return finishServerUpdate(changed, lastGeneratedAura > 0);
        } finally {
            // The flag is cleared even if a step throws, so later ticks are not blocked.
            updatingGenerator = false;
        }
    }

    private boolean ejectAura(ServerLevel level) {
        IAuraType type = getGenerationAuraType();
        if (type == null || !refreshAuraTypeState()) {
            return false;
        }
        // A simulated drain of Integer.MAX_VALUE measures how much could move in total. Nothing to
        // move means no work and no change to the rotation.
        if (budgetedDrain(Integer.MAX_VALUE, true) <= 0) {
            return false;
        }

        boolean changed = false;
        Direction[] directions = Direction.values();
        // The starting side rotates each call so one neighbour is not always served first. Example
        // with six directions: nextOutputSide 5 starts at index 5, and the next call starts at 0.
        int start = nextOutputSide % directions.length;
        nextOutputSide = (start + 1) % directions.length;
        for (int offset = 0; offset < directions.length; offset++) {
            Direction direction = directions[(start + offset) % directions.length];
            if (!getAuraSideMode(direction).allowsOutput()) {
                continue;
            }
            // Recomputed for every side because earlier sides may have drained the budget.
            int movable = budgetedDrain(Integer.MAX_VALUE, true);
            if (movable <= 0) {
                break;
            }

            BlockPos targetPos = worldPosition.relative(direction);
            // Sides in unloaded chunks are skipped.
            if (!level.hasChunkAt(targetPos)) {
                continue;
            }
            IAuraContainer target = level.getCapability(NaturesAuraAPI.AURA_CONTAINER_BLOCK_CAPABILITY,
                    targetPos, direction.getOpposite());
            if (target == null) {
                continue;
            }

            int accepted;
            try {
                if (!target.isAcceptableType(type)) {
                    continue;
                }
                // The target's simulated answer is clamped to 0..movable. A target that throws
                // here is logged and skipped before anything is drained.
                accepted = Math.max(0, Math.min(movable, target.storeAura(movable, true)));
            } catch (RuntimeException exception) {
                MekanismMagic.LOGGER.warn(
                        "Aura output target {} rejected simulation at {}",
                        targetPos, worldPosition, exception);
                continue;
            }
            // Rechecked after calling into the target, which may have changed the side mode or
            // type state.
            if (!getAuraSideMode(direction).allowsOutput() || !refreshAuraTypeState()) {
                continue;
            }

            // The real drain may return less than accepted.
            int reserved = budgetedDrain(accepted, false);
            if (reserved <= 0) {
                continue;
            }
            int stored;
            try {
                stored = Math.max(0, Math.min(reserved, target.storeAura(reserved, false)));
            } catch (RuntimeException exception) {
                MekanismMagic.LOGGER.warn(
                        "Aura output target {} threw after reservation at {}",
                        targetPos, worldPosition, exception);
                // Aura reserved before the target threw stays drained, and the tick still counts
                // as changed.
                changed = true;
                continue;
            }

            // Aura the target did not take goes back, capped at free space. Example: 400 reserved
            // and 250 stored means 150 is restored.
            int refund = reserved - stored;
            if (refund > 0) {
                storeAuraExact(Math.min(refund, getAuraCapacity() - getStoredAura()), false);
            }
            changed |= stored > 0;
        }
        return changed;
    }

    @Override
    public void addContainerTrackers(MekanismContainer container) {
        super.addContainerTrackers(container);
        container.track(SyncableInt.create(this::getSelectedAuraTypeMode,
                value -> selectedAuraTypeMode = validMode(value)));
        container.track(SyncableInt.create(this::getLastGeneratedAura,
                value -> lastGeneratedAura = Math.max(0, value)));
    }

    @Override
    protected void saveNatureAuraMachineData(CompoundTag data, HolderLookup.Provider registries) {
        super.saveNatureAuraMachineData(data, registries);
        data.putInt(AURA_TYPE_MODE, selectedAuraTypeMode);
    }

    @Override
    protected void loadNatureAuraMachineData(CompoundTag data, HolderLookup.Provider registries) {
        super.loadNatureAuraMachineData(data, registries);
        // Saved values outside 0..3 load as mode 0, and the type state is refreshed for the loaded
        // mode.
        selectedAuraTypeMode = validMode(data.getInt(AURA_TYPE_MODE));
        refreshAuraTypeState();
    }

    private static int validMode(int mode) {
        return mode >= 0 && mode <= 3 ? mode : 0;
    }
}
