// Stand-in for NeoForge's EventBusSubscriber: only the members this mod calls.
package net.neoforged.fml.common;

public @interface EventBusSubscriber {
}
