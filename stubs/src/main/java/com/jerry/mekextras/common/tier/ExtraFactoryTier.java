// Stand-in for Mekanism Extras's ExtraFactoryTier: only the members this mod calls. The factory
// tiers past Mekanism's ultimate one.
package com.jerry.mekextras.common.tier;

public enum ExtraFactoryTier {
    ABSOLUTE(11), SUPREME(13), COSMIC(15), INFINITE(17);

    public final int processes;

    ExtraFactoryTier(int processes) {
        this.processes = processes;
    }
}
