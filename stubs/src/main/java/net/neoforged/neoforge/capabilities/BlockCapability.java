// Stand-in for NeoForge's BlockCapability: only the members this mod calls.
package net.neoforged.neoforge.capabilities;

public class BlockCapability<T0, T1> {
}
