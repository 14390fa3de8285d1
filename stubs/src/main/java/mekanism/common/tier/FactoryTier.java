// Stand-in for Mekanism's FactoryTier: only the members this mod calls.
package mekanism.common.tier;

public enum FactoryTier {
    BASIC(3), ADVANCED(5), ELITE(7), ULTIMATE(9);

    public final int processes;

    FactoryTier(int processes) {
        this.processes = processes;
    }
}
