// Stand-in for Minecraft's MenuType: only the members this mod calls.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.level.block.entity.BlockEntity;

/** A menu kind: makes the menu for a block entity a player opens. */
public class MenuType<T extends AbstractContainerMenu> {
    private final TileMenuFactory<T> factory;

    public MenuType(TileMenuFactory<T> factory) {
        this.factory = factory;
    }

    public T create(int containerId, Inventory inventory, BlockEntity tile) {
        return factory.create(containerId, inventory, tile);
    }

    @FunctionalInterface
    public interface TileMenuFactory<T> {
        T create(int containerId, Inventory inventory, BlockEntity tile);
    }
}
