package com.example.mekanismmagic.container;

/** Shared placement for factory progress arrows. */
public final class MachineArrowLayout {
    public static final int SLOT_GAP = 3;
    public static final int FACTORY_DOWN_Y = 36;
    public static final int FACTORY_DOWN_WIDTH = 8;
    public static final int FACTORY_DOWN_HEIGHT = 17;
    /** Local coordinates 8..10 are cut from the arrow shaft. */
    public static final int FACTORY_SHAFT_CUT_START = 8;
    public static final int FACTORY_SHAFT_CUT_LENGTH = 3;
    private MachineArrowLayout() {}

    /**
     * The arrow box follows the slot's x. Its y, width and height are fixed.
     */
    public static MachinePanelLayout.Box factoryDown(int slotX) {
        return new MachinePanelLayout.Box(slotX, FACTORY_DOWN_Y, FACTORY_DOWN_WIDTH, FACTORY_DOWN_HEIGHT);
    }
}
