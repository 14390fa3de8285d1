/*
 * Datapack load condition that passes exactly when the compatibility check reports the integration
 * enabled, ignoring the condition context.
 */
package com.example.mekanismmagic.integration.forbiddenarcanus;

import com.example.mekanismmagic.integration.ModCompatibility;
import com.mojang.serialization.MapCodec;

import net.neoforged.neoforge.common.conditions.ICondition;

/** Data condition that passes when the Forbidden & Arcanus integration is enabled. */
public record ForbiddenArcanusEnabledCondition() implements ICondition {
    /**
     * A unit codec has no fields: it writes nothing beyond the condition type and always decodes
     * to a fresh empty record.
     */
    public static final MapCodec<ForbiddenArcanusEnabledCondition> CODEC = MapCodec.unit(
            new ForbiddenArcanusEnabledCondition());

    @Override
    public boolean test(IContext context) {
        return ModCompatibility.forbiddenArcanusIntegrationEnabled();
    }

    @Override
    public MapCodec<? extends ICondition> codec() {
        return CODEC;
    }
}
