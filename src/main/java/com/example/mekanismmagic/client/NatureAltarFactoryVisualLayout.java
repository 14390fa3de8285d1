/*
 * Fixed render coordinates between 0 and 1 for the factory version of the nature altar, which has
 * three bays spread along X.
 */
package com.example.mekanismmagic.client;

final class NatureAltarFactoryVisualLayout {

    static final int VISIBLE_BAYS = 3;

    static final float CIRCLE_Y = 0.32125F;
    static final float ITEM_Y = 0.425F;
    static final float CENTER_Z = 0.40625F;
    static final float INTAKE_Z = 0.59375F;
    static final float OUTPUT_Z = 0.271875F;
    static final float ITEM_SCALE = 0.1F;
    static final float ITEM_ORBIT_RADIUS = 0.01125F;
    static final float CIRCLE_RADIUS = 0.0575F;

    private NatureAltarFactoryVisualLayout() {
    }

    /**
     * Maps bay 0, 1 and 2 to 0.25, 0.5 and 0.75 along X, matching VISIBLE_BAYS. Any other index
     * throws instead of reusing a lane.
     */
    static float laneX(int index) {
        return switch (index) {
            case 0 -> 0.25F;
            case 1 -> 0.5F;
            case 2 -> 0.75F;
            default -> throw new IndexOutOfBoundsException(
                    "Natural altar visual bay " + index);
        };
    }
}
