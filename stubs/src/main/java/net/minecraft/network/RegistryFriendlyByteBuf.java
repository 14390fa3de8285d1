// Stand-in for Minecraft's RegistryFriendlyByteBuf: only the members this mod calls. Values are
// read back in the order they were written.
package net.minecraft.network;

import java.util.ArrayDeque;
import java.util.Deque;

import net.minecraft.resources.ResourceLocation;

/**
 * Values are queued as objects rather than encoded to bytes, unlike Minecraft's ByteBuf-backed
 * class.
 */
public class RegistryFriendlyByteBuf {
    private final Deque<Object> values = new ArrayDeque<>();

    public RegistryFriendlyByteBuf writeResourceLocation(ResourceLocation id) {
        values.addLast(id);
        return this;
    }

    public ResourceLocation readResourceLocation() {
        return (ResourceLocation) values.removeFirst();
    }
}
