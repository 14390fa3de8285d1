// Stand-in for NeoForge's RecipesUpdatedEvent: only the members this mod calls.
package net.neoforged.neoforge.client.event;

public class RecipesUpdatedEvent {
}
