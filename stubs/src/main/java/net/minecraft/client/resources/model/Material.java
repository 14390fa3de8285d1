// Stand-in for Minecraft's Material: only the members this mod calls.
package net.minecraft.client.resources.model;

public class Material {
}
