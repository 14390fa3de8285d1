// Stand-in for Minecraft's Resource: one file of the loaded resource packs.
package net.minecraft.server.packs.resources;

import java.net.URL;

public record Resource(URL location) {
}
