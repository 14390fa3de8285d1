/*
 * Hooks essence handling into the magic source pipes under the "essence" key, pairing a per-pipe
 * extension factory with a per-network channel factory, and adds per-tier tooltip lines. register
 * is synchronized and flag-guarded, so repeated calls do nothing.
 */
package com.example.mekanismmagic.integration.forbiddenarcanus.pipe;

import com.example.mekanismmagic.integration.ModCompatibility;
import com.example.mekanismmagic.integration.common.network.MagicPipeResourceHooks;

import mekanism.common.util.text.TextUtils;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;

public final class MagicPipeEssenceIntegration {
    private static boolean registered;

    private MagicPipeEssenceIntegration() {}
    public static synchronized void register() {
        if (registered) return;
        MagicPipeResourceHooks.register("essence", MagicPipeEssenceTransmitter::new, MagicPipeEssenceChannel::new);
        MagicPipeResourceHooks.registerTooltip((tier, tooltip) -> {
            // The integration check runs each time a tooltip is built, not at registration, so
            // lines vanish whenever the integration is disabled.
            if (!ModCompatibility.forbiddenArcanusIntegrationEnabled()) return;
            // Capacity and pull rate come from the static per-tier methods, formatted as gray
            // numbers inside a dark purple line.
            tooltip.add(Component.translatable("tooltip.mekanism_magic.magic_source_pipe.essence_capacity",
                    Component.literal(TextUtils.format(MagicPipeEssenceTransmitter.tierCapacity(tier))).withStyle(ChatFormatting.GRAY)).withStyle(ChatFormatting.DARK_PURPLE));
            tooltip.add(Component.translatable("tooltip.mekanism_magic.magic_source_pipe.essence_pull_rate",
                    Component.literal(TextUtils.format(MagicPipeEssenceTransmitter.transferRate(tier))).withStyle(ChatFormatting.GRAY)).withStyle(ChatFormatting.DARK_PURPLE));
            tooltip.add(Component.translatable("tooltip.mekanism_magic.magic_source_pipe.essence_transfers").withStyle(ChatFormatting.DARK_GRAY));
        });
        registered = true;
    }
}
