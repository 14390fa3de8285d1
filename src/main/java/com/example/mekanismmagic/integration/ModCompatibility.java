/*
 * Thin static wrappers over NeoForge's ModList, so each optional check goes through one place with
 * its mod id written once.
 */
package com.example.mekanismmagic.integration;

import java.util.Optional;

import net.neoforged.fml.ModList;

/** Which of the optional mods are installed, asked of the loader's mod list. */
public final class ModCompatibility {

    private ModCompatibility() {}

    public static boolean loaded(String modId) {
        return ModList.get().isLoaded(modId);
    }

    public static Optional<String> installedVersion(String modId) {
        // Empty when the mod is absent; otherwise it holds the version from the mod's info.
        return ModList.get().getModContainerById(modId).map(container -> container.getModInfo().getVersion());
    }

    public static boolean naturesAuraLoaded() {
        return loaded("naturesaura");
    }

    public static boolean arsNouveauLoaded() {
        return loaded("ars_nouveau");
    }

    public static boolean forbiddenArcanusLoaded() {
        return loaded("forbidden_arcanus");
    }

    /**
     * Returns exactly forbiddenArcanusLoaded. The client setup gates Forbidden Arcanus screens and
     * renderers on this method, so a condition added here affects both.
     */
    public static boolean forbiddenArcanusIntegrationEnabled() {
        return forbiddenArcanusLoaded();
    }

    public static boolean mekanismExtrasLoaded() {
        return loaded("mekextras");
    }

    public static boolean occultismLoaded() {
        return loaded("occultism");
    }
}
