// Stand-in for Minecraft's Player: only the members this mod calls.
package net.minecraft.world.entity.player;

import java.util.UUID;

import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class Player {
    private final Level level;
    private final UUID uuid;
    private final Inventory inventory = new Inventory(this);
    /**
     * Null until assigned; in Minecraft it starts as the player's inventory menu and is never
     * null.
     */
    public AbstractContainerMenu containerMenu;
    private Vec3 position = new Vec3(0, 0, 0);

    public Player(Level level, UUID uuid) {
        this.level = level;
        this.uuid = uuid;
    }

    /** Where the player stands; the origin until moved. */
    public Vec3 position() {
        return position;
    }

    public void setPos(double x, double y, double z) {
        position = new Vec3(x, y, z);
    }

    public double distanceToSqr(Vec3 point) {
        return position.distanceToSqr(point);
    }

    public Level level() {
        return level;
    }

    public UUID getUUID() {
        return uuid;
    }

    public Inventory getInventory() {
        return inventory;
    }

    /** Nothing is played here. */
    public void playSound(net.minecraft.sounds.SoundEvent sound, float volume, float pitch) {
    }
}
