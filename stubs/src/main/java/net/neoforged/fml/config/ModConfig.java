// Stand-in for NeoForge's ModConfig: only the members this mod calls, and the folder the config files
// are kept in, which the host chooses.
package net.neoforged.fml.config;

import java.nio.file.Path;

public final class ModConfig {
    /** Where the files are kept: a mod's client config is <folder>/<modid>-client.toml. */
    public static Path folder = Path.of("config");

    private ModConfig() {
    }

    public enum Type {
        CLIENT
    }
}
