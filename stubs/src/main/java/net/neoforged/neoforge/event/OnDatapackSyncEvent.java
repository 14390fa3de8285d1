// Stand-in for NeoForge's OnDatapackSyncEvent: only the members this mod calls.
package net.neoforged.neoforge.event;

public class OnDatapackSyncEvent {
}
