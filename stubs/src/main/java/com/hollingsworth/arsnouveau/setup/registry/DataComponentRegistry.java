// Stand-in for Ars Nouveau's DataComponentRegistry: only the members this mod calls.
package com.hollingsworth.arsnouveau.setup.registry;

public class DataComponentRegistry {
}
