// Stand-in for Jade's IServerDataProvider: only the members this mod calls.
package snownee.jade.api;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;

/** Server side: writes the data the client provider shows into the tag Jade sends. */
public interface IServerDataProvider<T> {
    void appendServerData(CompoundTag data, T accessor);

    default boolean shouldRequestData(T accessor) {
        return true;
    }

    ResourceLocation getUid();
}
