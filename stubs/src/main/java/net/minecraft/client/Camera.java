// Stand-in for Minecraft's Camera: where the client looks from.
package net.minecraft.client;

import net.minecraft.world.phys.Vec3;

public class Camera {
    private final Vec3 position = new Vec3(0, 0, 0);

    /**
     * Always the origin here, while the game's camera follows the viewed entity.
     */
    public Vec3 getPosition() {
        return position;
    }
}
