/*
 * Holds pixel positions for the Nature's Aura machine screens: compact, animal and tree layouts.
 * Inventory rows come from MachinePanelLayout.inventoryY for each panel height, and each label
 * sits 13 pixels above its inventory row.
 */
package com.example.mekanismmagic.integration.naturesaura;

import com.example.mekanismmagic.container.MachinePanelLayout;

public final class NatureAuraScreenLayout {
    public static final int COMPACT_HEIGHT = 176;
    public static final int COMPACT_INVENTORY_Y =
            MachinePanelLayout.inventoryY(COMPACT_HEIGHT);
    public static final int COMPACT_LABEL_Y = COMPACT_INVENTORY_Y - 13;
    /**
     * Warning rows are fixed values independent of the panel height.
     */
    public static final int COMPACT_WARNING_Y = 79;

    public static final int ANIMAL_HEIGHT = 185;
    public static final int ANIMAL_INVENTORY_Y =
            MachinePanelLayout.inventoryY(ANIMAL_HEIGHT);
    public static final int ANIMAL_LABEL_Y = ANIMAL_INVENTORY_Y - 13;
    public static final int ANIMAL_WARNING_Y = 84;

    public static final int TREE_HEIGHT = 176;
    public static final int TREE_INVENTORY_Y =
            MachinePanelLayout.inventoryY(TREE_HEIGHT);
    /**
     * Tree slot and progress positions are absolute offsets within the 176-pixel tree panel.
     */
    public static final int TREE_MATERIAL_X = 26;
    public static final int TREE_MATERIAL_Y = 35;
    public static final int TREE_SAPLING_X = 108;
    public static final int TREE_GOLD_X = 126;
    public static final int TREE_OUTPUT_X = 144;
    public static final int TREE_OUTPUT_Y = 53;
    public static final int TREE_PROGRESS_X = 106;
    public static final int TREE_PROGRESS_Y = 57;

    private NatureAuraScreenLayout() {
    }
}
