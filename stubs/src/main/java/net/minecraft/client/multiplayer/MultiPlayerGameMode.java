// Stand-in for Minecraft's MultiPlayerGameMode: only the members this mod calls. The client and the
// server share one process here, so a menu button click goes straight to the open menu's
// server-side handler, as the packet would.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;

public class MultiPlayerGameMode {
    public void handleInventoryButtonClick(int containerId, int buttonId) {
        Minecraft minecraft = Minecraft.getInstance();
        // Unmatched clicks are dropped here; the game sends its packet regardless.
        if (minecraft.screen instanceof AbstractContainerScreen<?> screen
                && screen.getMenu().containerId == containerId) {
            screen.getMenu().clickMenuButton(minecraft.player, buttonId);
        }
    }
}
