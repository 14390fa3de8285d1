// Stand-in for Minecraft's Player: only the members this mod calls.
package net.minecraft.world.entity.player;

public class Player {
}
