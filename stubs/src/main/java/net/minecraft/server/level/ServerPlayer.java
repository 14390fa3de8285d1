// Stand-in for Minecraft's ServerPlayer: only the members this mod calls.
package net.minecraft.server.level;

import java.util.UUID;

import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    /**
     * Minecraft's constructor also takes the server and a game profile.
     */
    public ServerPlayer(ServerLevel level, UUID uuid) {
        super(level, uuid);
    }
}
