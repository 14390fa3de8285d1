// Stand-in for Minecraft's PlayerList: the players of a server (the stand-in server has none).
package net.minecraft.server.players;

import net.minecraft.server.MinecraftServer;

public class PlayerList {
    private final MinecraftServer server;

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }
}
