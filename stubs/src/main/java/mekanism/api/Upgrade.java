// Stand-in for Mekanism's Upgrade: only the members this mod calls.
package mekanism.api;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** A machine upgrade kind. Add-ons may add kinds of their own with register. */
public final class Upgrade {
    private static final List<Upgrade> VALUES = new ArrayList<>();
    public static final Upgrade SPEED = register("speed", 8);
    public static final Upgrade ENERGY = register("energy", 8);

    private final String name;
    private final int max;
    private final int ordinal;

    private Upgrade(String name, int max, int ordinal) {
        this.name = name;
        this.max = max;
        this.ordinal = ordinal;
    }

    /**
     * Mekanism's Upgrade is a fixed enum with no register method; here any new name adds a kind,
     * and a repeated name returns the first one.
     */
    public static synchronized Upgrade register(String name, int max) {
        for (Upgrade upgrade : VALUES) {
            if (upgrade.name.equals(name)) {
                return upgrade;
            }
        }
        Upgrade upgrade = new Upgrade(name, max, VALUES.size());
        VALUES.add(upgrade);
        return upgrade;
    }

    public static synchronized List<Upgrade> values() {
        return List.copyOf(VALUES);
    }

    public String getRawName() {
        return name;
    }

    public String name() {
        return name.toUpperCase(Locale.ROOT);
    }

    public int ordinal() {
        return ordinal;
    }

    public int getMax() {
        return max;
    }

    @Override
    public String toString() {
        return name;
    }
}
