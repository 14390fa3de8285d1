// Stand-in for Ars Nouveau's DataComponentRegistry: only the members this mod calls.
package com.hollingsworth.arsnouveau.setup.registry;

import java.util.function.Supplier;

import net.minecraft.core.component.DataComponentType;

/** Ars Nouveau's item components. */
public final class DataComponentRegistry {
    private static final DataComponentType<Integer> ARMOR_PERKS_TYPE = DataComponentType.transientType("ars_nouveau:armor_perks");

    /** The armor's perk tier. */
    public static final Supplier<DataComponentType<Integer>> ARMOR_PERKS = () -> ARMOR_PERKS_TYPE;

    private DataComponentRegistry() {
    }
}
