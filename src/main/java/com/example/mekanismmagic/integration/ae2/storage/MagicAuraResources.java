/*
 * Read-only view over Nature's Aura's aura type registry: membership tests, colour lookup (null
 * for unknown ids) and a snapshot of all registered ids.
 */
package com.example.mekanismmagic.integration.ae2.storage;

import de.ellpeck.naturesaura.api.NaturesAuraAPI;
import de.ellpeck.naturesaura.api.aura.type.IAuraType;

import java.util.Set;

import net.minecraft.resources.ResourceLocation;

final class MagicAuraResources {
    private MagicAuraResources() {
    }

    static boolean contains(ResourceLocation id) {
        return NaturesAuraAPI.AURA_TYPES.containsKey(id);
    }

    static Integer color(ResourceLocation id) {
        IAuraType type = NaturesAuraAPI.AURA_TYPES.get(id);
        return type == null ? null : type.getColor();
    }

    static Set<ResourceLocation> ids() {
        // Set.copyOf gives an immutable snapshot, so callers cannot change the registry's key set
        // through it.
        return Set.copyOf(NaturesAuraAPI.AURA_TYPES.keySet());
    }
}
