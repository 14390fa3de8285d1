// Stand-in for NeoForge's ClientPlayerNetworkEvent: game-bus events of the client's connection.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

public class ClientPlayerNetworkEvent extends Event {
    /** Posted when the client leaves a world. */
    public static class LoggingOut extends ClientPlayerNetworkEvent {
    }
}
