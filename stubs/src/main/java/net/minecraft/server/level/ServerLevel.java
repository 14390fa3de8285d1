// Stand-in for Minecraft's ServerLevel: only the members this mod calls.
package net.minecraft.server.level;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
    private final MinecraftServer server;

    public ServerLevel(MinecraftServer server) {
        super(false, Level.OVERWORLD);
        this.server = server;
    }

    public ServerChunkCache getChunkSource() {
        return new ServerChunkCache(this);
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }
}
