// Stand-in for Nature's Aura's ModConfig: only the members this mod calls.
package de.ellpeck.naturesaura;

import java.util.function.Supplier;

public final class ModConfig {
    /** Null until Nature's Aura has loaded its config; the stand-in host loads none. */
    public static ModConfig instance;

    public Supplier<Double> auraToRFRatio;
}
