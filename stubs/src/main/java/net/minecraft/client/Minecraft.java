// Stand-in for Minecraft's Minecraft: only the members this mod calls. One client instance with its
// font, window, game mode, player, level and open screen.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.player.Player;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    public final Font font = new Font();
    private final Window window = new Window();
    public MultiPlayerGameMode gameMode;
    public Player player;
    public ClientLevel level;
    public Screen screen;
    public final GameRenderer gameRenderer = new GameRenderer();
    private final ResourceManager resourceManager = new ResourceManager();

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    public Window getWindow() {
        return window;
    }

    public void setScreen(Screen next) {
        if (screen != null) {
            screen.removed();
        }
        screen = next;
        if (next != null) {
            next.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
        }
    }

    /**
     * Runs the task at once on whatever thread calls it, whereas the game queues tasks from other
     * threads onto the client thread.
     */
    public void execute(Runnable task) {
        task.run();
    }
}
