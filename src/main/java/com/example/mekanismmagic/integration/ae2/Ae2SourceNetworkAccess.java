/*
 * Feeds Ars Nouveau Source from an AE grid into machines that hold a Source buffer. mask tells the
 * shared AE access which lane a tile uses. tick runs each time that access ticks the machine: it
 * works out the buffer's free space, asks the rate policy for a budget, extracts that much with AE
 * energy paid, and hands it to the buffer. It then returns any surplus through refundOrQueue and
 * records what was taken.
 */
package com.example.mekanismmagic.integration.ae2;

import appeng.api.config.Actionable;
import appeng.api.networking.IGrid;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEKey;
import appeng.api.storage.StorageHelper;

import com.example.mekanismmagic.integration.ae2.storage.MagicResourceKeys;
import com.example.mekanismmagic.integration.arsnouveau.MachineSourceBuffer;
import com.example.mekanismmagic.integration.arsnouveau.MagicSourceNetwork;
import com.example.mekanismmagic.integration.common.network.MachineAeResourceHooks;
import com.example.mekanismmagic.integration.common.network.MachineAeResourceRatePolicy;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * AE2-backed machine-side Ars Nouveau Source access: machines with a Source buffer import Source
 * from the network. No machine makes Source, so there is no export.
 */
public final class Ae2SourceNetworkAccess implements Ae2MachineResourceAccess.ResourceExtension {
    public static final Ae2SourceNetworkAccess INSTANCE = new Ae2SourceNetworkAccess();

    private Ae2SourceNetworkAccess() {
    }

    @Override
    public int mask(BlockEntity tile) {
        // Only tiles with a Source buffer advertise the Source lane; this extension reports no
        // lanes for any other tile.
        return tile instanceof MachineSourceBuffer ? MachineAeResourceHooks.SOURCE : 0;
    }

    @Override
    public void tick(BlockEntity tile, IGrid grid, IActionSource actionSource) {
        // Nothing moves unless the tile has a buffer, its Source input toggle is on, it is on the
        // server and a grid is present.
        if (!(tile instanceof MachineSourceBuffer machine)
                || !MachineAeResourceHooks.isInputEnabled(tile, MachineAeResourceHooks.SOURCE)
                || !(tile.getLevel() instanceof ServerLevel) || grid == null) {
            return;
        }
        AEKey key = MagicResourceKeys.source();
        // Free space is clamped at zero, so an overfull buffer requests nothing.
        int free = Math.max(0, machine.getMaxSource() - machine.getSource());
        int request = MachineAeResourceRatePolicy.auraBudget(machine.getMaxSource(), free);
        if (request <= 0) return;
        // Example: a buffer of 10,000 holding 9,000 has 1,000 free. If the budget allows 1,000 and
        // the network holds 600, then 600 is extracted for real with MODULATE.
        long extracted = StorageHelper.poweredExtraction(grid.getEnergyService(),
                grid.getStorageService().getInventory(), key, request, actionSource, Actionable.MODULATE);
        if (extracted <= 0) return;
        // extracted never exceeds the int request, so the cast keeps its value; give returns how
        // much the buffer accepted.
        int ingest = MagicSourceNetwork.SourceTransfer.give(machine, (int) extracted);
        if (extracted > ingest) {
            // Whatever the buffer refused, for example 200 of the 600, is handed to refundOrQueue
            // instead of being discarded.
            Ae2MachineResourceAccess.refundOrQueue(tile, grid, actionSource, key, extracted - ingest);
        }
        // Only the amount the buffer actually took is recorded, which may be less than what was
        // extracted.
        MachineAeResourceHooks.recordTransfer(tile, MachineAeResourceHooks.SOURCE, ingest);
    }
}
