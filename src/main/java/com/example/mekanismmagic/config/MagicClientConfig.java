/*
 * Declares three boolean client options on one ModConfigSpec builder and exposes them through
 * static getters. SPEC is built after the defines, so static initialiser order places all three
 * options in it.
 */
package com.example.mekanismmagic.config;

import net.neoforged.neoforge.common.ModConfigSpec;

/** Client settings: the light or dark machine theme and the machine animations. */
public final class MagicClientConfig {
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();
    /**
     * LIGHT is private, so it changes only through toggleTheme, which saves; the two animation
     * values are public.
     */
    private static final ModConfigSpec.BooleanValue LIGHT = BUILDER.define("lightTheme", false);
    public static final ModConfigSpec.BooleanValue ANIMATIONS = BUILDER.define("animations", true);
    public static final ModConfigSpec.BooleanValue FORCE_WORKING_ANIMATIONS = BUILDER.define("forceWorkingAnimations", false);
    /** The mod's client config; the mod's start registers it on the client. */
    public static final ModConfigSpec SPEC = BUILDER.build();

    private MagicClientConfig() {
    }

    /** Switches the theme and saves the config. */
    public static void toggleTheme() {
        // The flipped value is saved at once, and MagicGuiTheme's getters see it on their next
        // call.
        LIGHT.set(!LIGHT.get());
        LIGHT.save();
    }

    public static boolean isLight() {
        return LIGHT.get();
    }

    public static boolean animationsEnabled() {
        return ANIMATIONS.get();
    }

    /** Shows the working animations even while a machine is idle (a preview). */
    public static boolean forceWorkingAnimations() {
        return FORCE_WORKING_ANIMATIONS.get();
    }
}
