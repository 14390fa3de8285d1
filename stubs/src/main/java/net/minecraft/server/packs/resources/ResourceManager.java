// Stand-in for Minecraft's ResourceManager: the resource packs are whatever assets/ the class path holds.
package net.minecraft.server.packs.resources;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

public class ResourceManager {
    public Optional<Resource> getResource(ResourceLocation id) {
        return Optional.ofNullable(ResourceManager.class.getClassLoader()
                .getResource("assets/" + id.getNamespace() + "/" + id.getPath())).map(Resource::new);
    }
}
