// Stand-in for Ars Nouveau's PerkRegistry: only the members this mod calls.
package com.hollingsworth.arsnouveau.api.registry;

public class PerkRegistry {
}
