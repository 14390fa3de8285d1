// Stand-in for Minecraft's ServerLevel: only the members this mod calls.
package net.minecraft.server.level;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage = new DimensionDataStorage();

    public ServerLevel(MinecraftServer server) {
        super(false, Level.OVERWORLD);
        this.server = server;
    }

    public ServerChunkCache getChunkSource() {
        // A new cache on each call; Minecraft returns one lasting chunk source.
        return new ServerChunkCache(this);
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }
}
