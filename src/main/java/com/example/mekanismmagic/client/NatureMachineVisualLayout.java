/*
 * Constant render coordinates for the nature machines. Each WorkArea groups one layout's circle,
 * item and item-path positions. Separate constants hold the animal placement values and the circle
 * radii that WorkArea does not carry.
 */
package com.example.mekanismmagic.client;

final class NatureMachineVisualLayout {

    /**
     * Groups centre X and Z, circle height, item height, intake and output Z, item orbit radius
     * and item scale for one layout.
     */
    record WorkArea(
            float centerX,
            float circleY,
            float centerZ,
            float itemY,
            float intakeZ,
            float outputZ,
            float orbitRadius,
            float itemScale) {
    }

    static final WorkArea ALTAR = new WorkArea(
            0.5F,
            0.315F,
            0.484375F,
            0.4625F,
            0.6F,
            0.2875F,
            0.0625F,
            0.2F);

    static final WorkArea OFFERING = new WorkArea(
            0.5F,
            0.3375F,
            0.3125F,
            0.45F,
            0.3375F,
            0.2375F,
            0.028125F,
            0.16F);

    static final WorkArea TREE = new WorkArea(
            0.46875F,
            0.33125F,
            0.421875F,
            0.53125F,
            0.54375F,
            0.3F,
            0.053125F,
            0.2F);

    /**
     * Reads ANIMAL_CIRCLE_Y, which is declared further down. The qualified name makes it a
     * compile-time constant, so its value is inlined here instead of reading zero during static
     * initialisation.
     */
    static final WorkArea ANIMAL_ITEMS = new WorkArea(
            0.5F,
            NatureMachineVisualLayout.ANIMAL_CIRCLE_Y,
            0.178125F,
            0.35625F,
            0.196875F,
            0.1625F,
            0.009375F,
            0.1F);

    /**
     * These animal values are plain floats used directly by callers, not wrapped in a WorkArea.
     */
    static final float ANIMAL_CENTER_X = 0.5F;
    static final float ANIMAL_CENTER_Z = 0.475F;
    static final float ANIMAL_CIRCLE_Y = 0.261875F;
    static final float ANIMAL_FLOOR_Y = 0.27375F;
    static final float ANIMAL_MAX_WIDTH = 0.25F;
    static final float ANIMAL_MAX_HEIGHT = 0.3625F;
    static final float ANIMAL_MAX_SCALE = 0.38F;
    static final float ANIMAL_BOB = 0.0025F;
    static final float ANIMAL_SCANNER_BOTTOM = 0.7125F;

    /**
     * Circle radii are kept outside WorkArea; OFFERING has no radius of its own here.
     */
    static final float ALTAR_CIRCLE_RADIUS = 0.14375F;
    static final float TREE_CIRCLE_RADIUS = 0.11875F;
    static final float ANIMAL_CIRCLE_RADIUS = 0.13125F;

    private NatureMachineVisualLayout() {
    }
}
