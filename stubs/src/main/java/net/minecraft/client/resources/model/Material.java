// Stand-in for Minecraft's Material: only the members this mod calls.
package net.minecraft.client.resources.model;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.ResourceLocation;

/** A texture in an atlas. */
public record Material(ResourceLocation atlasLocation, ResourceLocation texture) {
    public TextureAtlasSprite sprite() {
        // Ignores both ids, unlike the game.
        return new TextureAtlasSprite();
    }
}
