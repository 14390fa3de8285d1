// Stand-in for NeoForge's ScreenEvent: only the members this mod calls.
package net.neoforged.neoforge.client.event;

public class ScreenEvent {
    public static class Init {
        public static class Post {
        }
    }
}
