// Stand-in for Ars Nouveau's PerkRegistry: only the members this mod calls.
package com.hollingsworth.arsnouveau.api.registry;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.Item;

/** The items that hold armor perks. */
public final class PerkRegistry {
    private static final List<Item> PROVIDERS = new ArrayList<>();

    private PerkRegistry() {
    }

    public static synchronized void registerPerkProvider(Item item) {
        if (!PROVIDERS.contains(item)) PROVIDERS.add(item);
    }

    public static synchronized List<Item> getPerkProviderItems() {
        return List.copyOf(PROVIDERS);
    }
}
