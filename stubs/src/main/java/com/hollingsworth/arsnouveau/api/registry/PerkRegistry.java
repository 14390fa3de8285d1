// Stand-in for Ars Nouveau's PerkRegistry: only the members this mod calls.
package com.hollingsworth.arsnouveau.api.registry;

import java.util.List;

import net.minecraft.world.item.Item;

/** The items that hold armor perks: the host installs none. */
public final class PerkRegistry {
    private PerkRegistry() {
    }

    /**
     * Always empty in this stub, unlike Ars Nouveau, which lists its registered perk-holding
     * items.
     */
    public static List<Item> getPerkProviderItems() {
        return List.of();
    }
}
