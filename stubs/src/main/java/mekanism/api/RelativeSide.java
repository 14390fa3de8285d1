// Stand-in for Mekanism's RelativeSide: only the members this mod calls.
package mekanism.api;

import net.minecraft.core.Direction;

/** A side relative to the way a machine faces (the stand-in's machines all face north). */
public enum RelativeSide {
    FRONT(Direction.NORTH), LEFT(Direction.EAST), RIGHT(Direction.WEST), BACK(Direction.SOUTH), TOP(Direction.UP), BOTTOM(Direction.DOWN);

    private final Direction facingNorth;

    RelativeSide(Direction facingNorth) {
        this.facingNorth = facingNorth;
    }

    /**
     * Both methods ignore facing, which Mekanism rotates by, so their results hold only for
     * north-facing machines.
     */
    public Direction getDirection(Direction facing) {
        return facingNorth;
    }

    public static RelativeSide fromDirections(Direction facing, Direction side) {
        for (RelativeSide relative : values()) {
            if (relative.facingNorth == side) {
                return relative;
            }
        }
        return FRONT;
    }
}
