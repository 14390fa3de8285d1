/*
 * Fixed pixel geometry and slot names shared by the forbidden JEI categories. Each Slot's name is
 * set on the JEI slot and later used to look the slot up again; forge auxiliary and enhancer
 * positions are generated from the slot counts in HephaestusForge261Bridge.
 */
package com.example.mekanismmagic.integration.forbiddenarcanus.client;

import com.example.mekanismmagic.integration.forbiddenarcanus.HephaestusForge261Bridge;

import java.util.List;
import java.util.stream.IntStream;

/** Cross-category measurements and slot identities. */
public final class ForbiddenJeiLayout {
    /**
     * Shared by every category through ForbiddenJeiCategory; the heights are chosen per category.
     */
    public static final int WIDTH = 176;
    public static final int CLIBANO_HEIGHT = 132;
    public static final int MODIFIER_HEIGHT = 106;
    public static final int FORGE_HEIGHT = 176;

    public static final Slot CLIBANO_FIRST = new Slot("material_0", 16, 23);
    public static final Slot CLIBANO_SECOND = new Slot("material_1", 40, 23);
    /**
     * "result" is reused across layouts, which is fine because lookups only search one recipe's
     * slots.
     */
    public static final Slot CLIBANO_OUTPUT = new Slot("result", 138, 23);
    public static final Slot CLIBANO_FIRE = new Slot("fire_medium", 16, 62);
    public static final Slot CLIBANO_ENHANCER = new Slot("enhancer", 64, 62);
    public static final Slot CLIBANO_RESIDUE = new Slot("residue_combination", 138, 62);

    public static final Slot MODIFIER_BASE = new Slot("target", 16, 25);
    public static final Slot MODIFIER_TEMPLATE = new Slot("template", 42, 25);
    public static final Slot MODIFIER_ADDITION = new Slot("addition", 68, 25);
    public static final Slot MODIFIER_OUTPUT = new Slot("result", 138, 25);

    public static final Slot FORGE_MAIN = new Slot("main_material", 12, 22);
    public static final Slot FORGE_OUTPUT = new Slot("result", 146, 32);
    /**
     * Four per row on a 20 px pitch: index 5 lands at x 46 + 1*20 = 66 and y 22 + 1*20 = 42.
     */
    public static final List<Slot> FORGE_AUXILIARY = IntStream.range(0, HephaestusForge261Bridge.AUXILIARY_SLOTS)
            .mapToObj(index -> new Slot("auxiliary_" + index, 46 + index % 4 * 20, 22 + index / 4 * 20))
            .toList();
    /**
     * One row at y 82 with a 36 px pitch: index 2 lands at x 20 + 2*36 = 92.
     */
    public static final List<Slot> FORGE_ENHANCERS = IntStream.range(0, HephaestusForge261Bridge.ENHANCER_SLOTS)
            .mapToObj(index -> new Slot("enhancer_" + index, 20 + index * 36, 82))
            .toList();

    private ForbiddenJeiLayout() {
    }

    public record Slot(String name, int x, int y) {
    }
}
