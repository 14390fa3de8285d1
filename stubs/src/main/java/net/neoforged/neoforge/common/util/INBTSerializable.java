// Stand-in for NeoForge's INBTSerializable: only the members this mod calls.
package net.neoforged.neoforge.common.util;

public interface INBTSerializable<T> {
}
