// Stand-in for NeoForge's ModContainer: one loaded mod, its id and version.
package net.neoforged.fml;

import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

public class ModContainer {
    private final String modId;
    private final String version;

    public ModContainer(String modId, String version) {
        this.modId = modId;
        this.version = version;
    }

    public String getModId() {
        return modId;
    }

    public ModInfo getModInfo() {
        return new ModInfo(modId, version);
    }

    /** The loader loads a registered config at once from its file in the host's config folder. */
    public void registerConfig(ModConfig.Type type, ModConfigSpec spec) {
        spec.load(ModConfig.folder.resolve(modId + "-" + type.name().toLowerCase() + ".toml"));
    }

    /** The mod's metadata as the loader read it. */
    public record ModInfo(String getModId, String getVersion) {}
}
