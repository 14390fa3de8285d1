// Stand-in for NeoForge's ServerStoppedEvent: only the members this mod calls.
package net.neoforged.neoforge.event.server;

import net.minecraft.server.MinecraftServer;
import net.neoforged.bus.api.Event;

public class ServerStoppedEvent extends Event {
    /**
     * Drops the server; NeoForge's event keeps it for getServer.
     */
    public ServerStoppedEvent(MinecraftServer server) {
    }
}
