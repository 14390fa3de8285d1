/*
 * Connects block entities that themselves implement EssenceResourceHost to the AE2
 * machine-resource framework, as a single shared extension. Each Essence channel is signalled by
 * the bit at the same index in BITS. Channels that accept input are reported as input and pulled
 * from the grid in tick. Output-only channels are reported as output and pushed to the grid in
 * export. Block entities that are not Essence hosts get empty masks and no transfers.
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
import com.example.mekanismmagic.integration.common.resource.EssenceResourceHost;
import com.example.mekanismmagic.integration.common.resource.EssenceResources;

import mekanism.api.Action;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * Integrazione Essence con il transfer generico AE2.
 *
 * <p>I canali 0-3 usano i bit 8, 16, 32 e 64.
 */
public final class Ae2EssenceNetworkAccess implements Ae2MachineResourceAccess.ResourceExtension {

    public static final Ae2EssenceNetworkAccess INSTANCE = new Ae2EssenceNetworkAccess();
    /**
     * Indexed by channel number, so the order of these bits must match the order of the Essence
     * channels.
     */
    private static final int[] BITS = {MachineAeResourceHooks.ESSENCE_AUREAL, MachineAeResourceHooks.ESSENCE_SOULS,
            MachineAeResourceHooks.ESSENCE_BLOOD, MachineAeResourceHooks.ESSENCE_EXPERIENCE};

    private Ae2EssenceNetworkAccess() {
    }

    @Override
    public int mask(BlockEntity blockEntity) {
        // The combined mask has a channel's bit set whenever that channel is either importable or
        // exportable.
        return inputMask(blockEntity) | outputMask(blockEntity);
    }

    @Override
    public int inputMask(BlockEntity blockEntity) {
        if (!(blockEntity instanceof EssenceResourceHost host)) {
            return 0;
        }
        int mask = 0;
        for (int channel = 0; channel < EssenceResources.CHANNELS; channel++) {
            if (host.canInputEssence(channel)) {
                mask |= BITS[channel];
            }
        }
        return mask;
    }

    @Override
    public int outputMask(BlockEntity blockEntity) {
        if (!(blockEntity instanceof EssenceResourceHost host)) {
            return 0;
        }
        int mask = 0;
        for (int channel = 0; channel < EssenceResources.CHANNELS; channel++) {
            // A channel that both accepts and offers Essence counts only as input. As a result,
            // export and tick never move the same channel in both directions.
            if (host.canOutputEssence(channel) && !host.canInputEssence(channel)) {
                mask |= BITS[channel];
            }
        }
        return mask;
    }

    @Override
    public void export(BlockEntity blockEntity, IGrid grid, IActionSource source) {
        if (!(blockEntity instanceof EssenceResourceHost host)) {
            return;
        }
        for (int channel = 0; channel < EssenceResources.CHANNELS; channel++) {
            if (!host.canOutputEssence(channel) || host.canInputEssence(channel)) {
                continue;
            }
            int channelFinal = channel;
            // Caps one export at 250,000, bounded by what a simulated extraction would give. For
            // example, a host holding 400,000 offers 250,000, and one holding 1,200 offers 1,200.
            // The callbacks do the real extraction and put back any refunded amount.
            int maximum = Math.min(250000,
                    Math.max(0, host.extractEssence(channel, 250000, Action.SIMULATE)));
            Ae2MachineOutputAccess.exportResource(blockEntity, grid, source,
                    MagicResourceKeys.essence(channel), maximum, BITS[channel],
                    requested -> host.extractEssence(channelFinal, (int) requested, Action.EXECUTE),
                    refund -> host.refundExtractedEssence(channelFinal, (int) refund, Action.EXECUTE));
        }
    }

    @Override
    public void tick(BlockEntity blockEntity, IGrid grid, IActionSource source) {
        if (!(blockEntity instanceof EssenceResourceHost host)
                || !(blockEntity.getLevel() instanceof ServerLevel) || grid == null || source == null) {
            return;
        }
        for (int channel = 0; channel < EssenceResources.CHANNELS; channel++) {
            if (!host.canInputEssence(channel) || !MachineAeResourceHooks.isInputEnabled(blockEntity, BITS[channel])) {
                continue;
            }
            AEKey key = MagicResourceKeys.essence(channel);
            if (key == null) continue;
            // Free space is capacity minus stored, floored at zero.
            int free = Math.max(0, host.getEssenceCapacity(channel) - host.getStoredEssence(channel));
            if (free <= 0) continue;
            int request = MachineAeResourceRatePolicy.auraBudget(host.getEssenceCapacity(channel), free);
            // The rate-policy budget is cut to what a simulated insertion would accept, so the
            // grid is not drained for Essence the host would refuse.
            request = Math.min(request, Math.max(0, host.insertEssence(channel, request, Action.SIMULATE)));
            if (request <= 0) continue;
            // Withdraws from grid storage with energy cost and commits immediately.
            long withdrawn = StorageHelper.poweredExtraction(grid.getEnergyService(),
                    grid.getStorageService().getInventory(), key, request, source, Actionable.MODULATE);
            if (withdrawn <= 0) continue;
            int received = (int) Math.min(request, withdrawn);
            int accepted = Math.max(0, Math.min(received, host.insertEssence(channel, received, Action.EXECUTE)));
            // Anything withdrawn beyond what the host accepted goes back. For example, request
            // 500, withdrawn 500 and accepted 450 leaves 50 for refundOrQueue.
            long unused = withdrawn - accepted;
            if (unused > 0) {
                // Restituisce alla rete la parte prelevata ma non accettata.
                Ae2MachineResourceAccess.refundOrQueue(blockEntity, grid, source, key, unused);
            }
            // Records the accepted amount, which may be zero, against the channel's bit.
            MachineAeResourceHooks.recordTransfer(blockEntity, BITS[channel], accepted);
        }
    }
}
