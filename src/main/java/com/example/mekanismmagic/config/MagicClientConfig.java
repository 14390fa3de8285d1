package com.example.mekanismmagic.config;

/** Client settings: the light or dark machine theme and the machine animations. */
public final class MagicClientConfig {
    private static volatile boolean light;
    private static volatile boolean animations = true;
    private static volatile boolean forceWorkingAnimations;

    private MagicClientConfig() {
    }

    public static void toggleTheme() {
        light = !light;
    }

    public static boolean isLight() {
        return light;
    }

    public static boolean animationsEnabled() {
        return animations;
    }

    /** Shows the working animations even while a machine is idle (a preview). */
    public static boolean forceWorkingAnimations() {
        return forceWorkingAnimations;
    }
}
