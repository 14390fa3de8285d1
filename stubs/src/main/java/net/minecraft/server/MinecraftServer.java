// Stand-in for Minecraft's MinecraftServer: only the members this mod calls.
package net.minecraft.server;

import net.minecraft.core.RegistryAccess;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.crafting.RecipeManager;

/** The game server: one level, one recipe manager, one set of registries. */
public class MinecraftServer {
    private final RegistryAccess registryAccess = new RegistryAccess();
    private final RecipeManager recipeManager = new RecipeManager();
    private final ServerLevel overworld = new ServerLevel(this);
    private final net.minecraft.server.players.PlayerList playerList = new net.minecraft.server.players.PlayerList(this);

    public net.minecraft.server.players.PlayerList getPlayerList() {
        return playerList;
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    public RecipeManager getRecipeManager() {
        return recipeManager;
    }

    public ServerLevel overworld() {
        return overworld;
    }

    /**
     * Ticks only the one overworld; Minecraft's version takes a time-left check and ticks every
     * level.
     */
    public void tickServer() {
        overworld.tick();
    }
}
