/*
 * Registers the "aura" resource with the pipe hooks, pairing one MagicPipeAuraTransmitter per pipe
 * with a MagicPipeAuraChannel per network. It also adds tier tooltip lines and gives callers a
 * pipe's Aura container for a side.
 */
package com.example.mekanismmagic.integration.naturesaura;

import com.example.mekanismmagic.integration.arsnouveau.MagicSourceTransmitter;
import com.example.mekanismmagic.integration.common.network.MagicPipeResourceHooks;

import de.ellpeck.naturesaura.api.aura.container.IAuraContainer;

import mekanism.common.util.text.TextUtils;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;

/** Registers the pipe Aura hooks and exposes the pipe Aura capability. */
public final class MagicPipeAuraIntegration {
    private MagicPipeAuraIntegration() {}

    public static void register() {
        // The first factory builds the per-pipe state and the second the per-network channel.
        MagicPipeResourceHooks.register("aura", MagicPipeAuraTransmitter::new, MagicPipeAuraChannel::new);
        MagicPipeResourceHooks.registerTooltip((tier, tooltip) -> {
            tooltip.add(stat("aura_capacity", MagicPipeAuraTransmitter.tierCapacity(tier)));
            tooltip.add(stat("aura_pull_rate", MagicPipeAuraTransmitter.transferRate(tier)));
            tooltip.add(Component.translatable("tooltip.mekanism_magic.magic_source_pipe.aura_transfers")
                    .withStyle(ChatFormatting.DARK_GRAY));
        });
    }

    /**
     * Returns null for pipes without the Aura extension.
     */
    @Nullable public static IAuraContainer capability(MagicSourceTransmitter pipe, @Nullable Direction side) {
        MagicPipeAuraTransmitter aura = MagicPipeResourceHooks.pipeExtension(pipe, MagicPipeAuraTransmitter.class);
        return aura == null ? null : aura.capability(side);
    }

    /**
     * Formats the amount in grey inside a dark aqua translated line whose key is built from the
     * stat name.
     */
    private static Component stat(String name, int amount) {
        return Component.translatable("tooltip.mekanism_magic.magic_source_pipe." + name,
                Component.literal(TextUtils.format(amount))
                        .withStyle(ChatFormatting.GRAY)).withStyle(ChatFormatting.DARK_AQUA);
    }
}
