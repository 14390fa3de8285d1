// Stand-in for Minecraft's PoiManager: only the members this mod calls.
package net.minecraft.world.entity.ai.village.poi;

public class PoiManager {
}
