/*
 * Gives the Nature's Aura screens their own names for shared MachinePanelLayout boxes. Each
 * constant is the same Box object as its source. factoryFooter passes the screen's image width on
 * to natureFactoryFooter.
 */
package com.example.mekanismmagic.integration.naturesaura.client;

import com.example.mekanismmagic.container.MachinePanelLayout;

public final class NatureMachineLayout {
    // These are Box constants.
    public static final MachinePanelLayout.Box COMPACT_UPPER=MachinePanelLayout.CONVERSION_RATE;
    public static final MachinePanelLayout.Box COMPACT_LOWER=MachinePanelLayout.FIELD_AMOUNT;
    public static final MachinePanelLayout.Box COMPACT_FOOTER=MachinePanelLayout.NATURE_COMPACT_FOOTER;
    public static final MachinePanelLayout.Box FUEL_FOOTER=MachinePanelLayout.FUEL_FOOTER;
    public static final MachinePanelLayout.Box ANIMAL_AURA=MachinePanelLayout.ANIMAL_AURA;
    private NatureMachineLayout() {}
    public static MachinePanelLayout.Box factoryFooter(int imageWidth) { return MachinePanelLayout.natureFactoryFooter(imageWidth); }
}
