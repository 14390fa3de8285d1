// Stand-in for NeoForge's BlockCapabilityCache: only the members this mod calls.
package net.neoforged.neoforge.capabilities;

public class BlockCapabilityCache<T0, T1> {
}
