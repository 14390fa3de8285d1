// Stand-in for NeoForge's ModContainer: one loaded mod, its id and version.
package net.neoforged.fml;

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

    /** The mod's metadata as the loader read it. */
    public record ModInfo(String getModId, String getVersion) {}
}
