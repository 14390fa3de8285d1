// Stand-in for NeoForge's ClientPlayerNetworkEvent: only the members this mod calls.
package net.neoforged.neoforge.client.event;

public class ClientPlayerNetworkEvent {
    public static class LoggingOut {
    }
}
