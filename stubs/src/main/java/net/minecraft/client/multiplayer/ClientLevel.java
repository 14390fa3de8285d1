// Stand-in for Minecraft's ClientLevel: the client's copy of a level, with the recipes and registries the
// server sent it.
package net.minecraft.client.multiplayer;

import net.minecraft.core.RegistryAccess;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    private final RecipeManager recipeManager;
    private final RegistryAccess registryAccess;

    public ClientLevel(RecipeManager recipeManager, RegistryAccess registryAccess) {
        // Always the overworld here, whatever dimension the client is actually in.
        super(true, Level.OVERWORLD);
        this.recipeManager = recipeManager;
        this.registryAccess = registryAccess;
    }

    @Override
    public RecipeManager getRecipeManager() {
        return recipeManager;
    }

    @Override
    public RegistryAccess registryAccess() {
        return registryAccess;
    }
}
