/*
 * Moves Nature's Aura between machines and an AE2 grid. Machines that are AuraSideModeHost but not
 * generators import aura of their level's type each tick; the amount comes from a rate policy and
 * is capped by a simulated store into an input-side container, and any extracted surplus is
 * refunded or queued. Generators export only the aura type they produce, draining an output-side
 * container inside a begin/end transaction on the generator. Both directions stop while creative
 * aura is active or the direction is disabled.
 */
package com.example.mekanismmagic.integration.ae2;

import appeng.api.config.Actionable;
import appeng.api.networking.IGrid;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEKey;
import appeng.api.storage.StorageHelper;

import com.example.mekanismmagic.integration.ae2.storage.MagicResourceKeys;
import com.example.mekanismmagic.integration.common.network.MachineAeResourceHooks;
import com.example.mekanismmagic.integration.common.network.MachineAeResourceRatePolicy;
import com.example.mekanismmagic.integration.naturesaura.AuraSideModeHost;
import com.example.mekanismmagic.integration.naturesaura.NatureAuraGeneratorBlockEntity;

import de.ellpeck.naturesaura.api.NaturesAuraAPI;
import de.ellpeck.naturesaura.api.aura.container.IAuraContainer;
import de.ellpeck.naturesaura.api.aura.type.IAuraType;

import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * AE2-backed machine-side Nature's Aura access.
 *
 * Machines import aura of their level's type from the network, and generators
 * export only the aura type they currently produce.
 */
public final class Ae2NatureAuraNetworkAccess implements Ae2MachineResourceAccess.ResourceExtension {
    public static final Ae2NatureAuraNetworkAccess INSTANCE = new Ae2NatureAuraNetworkAccess();
    /**
     * Upper bound on the aura drained in one export call.
     */
    public static final int MAX_AURA_PER_TICK = 250_000;

    private Ae2NatureAuraNetworkAccess() {
    }

    @Override
    public int mask(BlockEntity tile) {
        return inputMask(tile) | outputMask(tile);
    }

    @Override
    public int inputMask(BlockEntity tile) {
        // Generators are excluded, so a generator never advertises aura import.
        return tile instanceof AuraSideModeHost
                && !(tile instanceof NatureAuraGeneratorBlockEntity)
                ? MachineAeResourceHooks.AURA : 0;
    }

    @Override
    public int outputMask(BlockEntity tile) {
        return tile instanceof NatureAuraGeneratorBlockEntity ? MachineAeResourceHooks.AURA : 0;
    }

    private static boolean inputEnabled(BlockEntity tile) {
        return MachineAeResourceHooks.isInputEnabled(tile, MachineAeResourceHooks.AURA);
    }

    private static boolean outputEnabled(BlockEntity tile) {
        return MachineAeResourceHooks.isOutputEnabled(tile, MachineAeResourceHooks.AURA);
    }

    @Override
    public void tick(BlockEntity tile, IGrid grid, IActionSource actionSource) {
        // Generators only export; they never import here.
        if (tile instanceof NatureAuraGeneratorBlockEntity || !inputEnabled(tile)
                || !(tile instanceof AuraSideModeHost machine)
                || machine.isCreativeAuraActive()
                || !(tile.getLevel() instanceof ServerLevel level)
                || grid == null) {
            return;
        }
        // The aura type comes from the level, and the grid key from the type's name; a null at
        // either step ends the tick.
        IAuraType type = IAuraType.forLevel(level);
        if (type == null) return;
        AEKey key = MagicResourceKeys.key(type.getName());
        if (key == null) return;
        // Clamped at zero. Example: capacity 1000 and stored 400 give free 600.
        int free = Math.max(0, machine.getAuraCapacity() - machine.getStoredAura());
        if (free <= 0) return;
        IAuraContainer local = inputContainer(tile, machine, type);
        if (local == null) return;
        int request = MachineAeResourceRatePolicy.auraBudget(machine.getAuraCapacity(), free);
        // Withdraw no more from AE2 than the local container accepts in a
        // simulated store; anything it still rejects is refunded.
        request = Math.max(0, Math.min(request, local.storeAura(request, true)));
        if (request <= 0) return;
        long extracted = StorageHelper.poweredExtraction(grid.getEnergyService(),
                grid.getStorageService().getInventory(), key, request, actionSource, Actionable.MODULATE);
        if (extracted <= 0) return;
        // Example: extracted 500 with the container accepting 450 gives ingest 450 and a remainder
        // of 50, which is refunded or queued.
        int ingest = Math.max(0, Math.min((int) extracted, local.storeAura((int) extracted, false)));
        long remainder = extracted - ingest;
        if (remainder > 0) {
            Ae2MachineResourceAccess.refundOrQueue(tile, grid, actionSource, key, remainder);
        }
        // Records what the container actually took, not what was extracted.
        MachineAeResourceHooks.recordTransfer(tile, MachineAeResourceHooks.AURA, ingest);
    }

    @Override
    public void export(BlockEntity tile, IGrid grid, IActionSource actionSource) {
        // Unlike tick, export also requires a non-null action source.
        if (!(tile instanceof NatureAuraGeneratorBlockEntity generator)
                || !outputEnabled(tile)
                || generator.isCreativeAuraActive()
                || !(tile.getLevel() instanceof ServerLevel)
                || grid == null
                || actionSource == null) {
            return;
        }
        exportGeneratedAura(tile, generator, grid, actionSource);
    }

    private static void exportGeneratedAura(BlockEntity tile,
            NatureAuraGeneratorBlockEntity generator, IGrid grid, IActionSource actionSource) {
        // If the transaction cannot begin, this call exports nothing; finally ends the transaction
        // even when the export throws.
        if (!generator.beginAuraOutputTransaction()) return;
        try {
            exportGeneratedAuraLocked(tile, generator, grid, actionSource);
        } finally {
            generator.endAuraOutputTransaction();
        }
    }

    private static void exportGeneratedAuraLocked(BlockEntity tile,
            NatureAuraGeneratorBlockEntity generator, IGrid grid, IActionSource actionSource) {
        IAuraType type = generator.getGenerationAuraType();
        // Nothing is exported while the generator reports an aura type mismatch.
        if (type == null || generator.hasAuraTypeMismatch()) return;
        AEKey key = MagicResourceKeys.key(type.getName());
        if (key == null) return;
        IAuraContainer output = null;
        // Takes the first side in Direction.values() order that allows output and accepts the
        // type.
        for (Direction side : Direction.values()) {
            if (!generator.getAuraSideMode(side).allowsOutput()) continue;
            IAuraContainer candidate = generator.getAuraContainer(side);
            if (candidate != null && candidate.isAcceptableType(type)) {
                output = candidate;
                break;
            }
        }
        if (output == null) return;
        // The budget is only simulated here; the container is drained through
        // the callback and refunds go back to the generator.
        int budget = Math.min(MAX_AURA_PER_TICK, Math.max(0, output.drainAura(MAX_AURA_PER_TICK, true)));
        if (budget <= 0) return;
        IAuraContainer localOutput = output;
        // The drain callback returns 0 if creative aura became active in the meantime; the refund
        // callback gives unaccepted aura back to the generator as its own type.
        Ae2MachineOutputAccess.exportResource(tile, grid, actionSource, key, budget,
                MachineAeResourceHooks.AURA, amount -> generator.isCreativeAuraActive() ? 0L
                        : localOutput.drainAura((int) amount, false),
                amount -> generator.refundGeneratedAura(type, (int) amount));
    }

    private static IAuraContainer inputContainer(BlockEntity tile,
            AuraSideModeHost machine, IAuraType type) {
        // The cast holds because tick returns early unless the level is a ServerLevel.
        ServerLevel level = (ServerLevel) tile.getLevel();
        for (Direction side : Direction.values()) {
            if (!machine.getAuraSideMode(side).allowsInput()) continue;
            // Each input-enabled side is queried through the block capability at the machine's own
            // position.
            IAuraContainer candidate = level.getCapability(
                    NaturesAuraAPI.AURA_CONTAINER_BLOCK_CAPABILITY, tile.getBlockPos(), side);
            if (candidate != null && candidate.isAcceptableType(type)) return candidate;
        }
        return null;
    }
}
