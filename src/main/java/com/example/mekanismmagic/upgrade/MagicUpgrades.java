/*
 * Holds this mod's one Mekanism upgrade kind, "creative_magic". register() adds it to Mekanism
 * once, and later calls do nothing. The getter registers on demand, so it never returns null.
 */
package com.example.mekanismmagic.upgrade;

import mekanism.api.Upgrade;

/**
 * The mod's own upgrade kind. While "creative magic" is installed, machines use no aura or
 * essence and take none from outside.
 */
public final class MagicUpgrades {
    /**
     * Null until the first register() call, then fixed.
     */
    private static Upgrade creativeMagic;

    private MagicUpgrades() {
    }

    /** Adds the upgrade kind once; the mod does this while it is constructed. */
    public static synchronized void register() {
        // synchronized plus this null check keeps two threads from registering the same name
        // twice.
        if (creativeMagic == null) {
            creativeMagic = Upgrade.register("creative_magic", 1);
        }
    }

    public static Upgrade creativeMagic() {
        register();
        return creativeMagic;
    }
}
