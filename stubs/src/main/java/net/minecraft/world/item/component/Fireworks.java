// Stand-in for Minecraft's Fireworks: only the members this mod calls.
package net.minecraft.world.item.component;

import java.util.List;

public record Fireworks(int flightDuration, List<FireworkExplosion> explosions) {
}
