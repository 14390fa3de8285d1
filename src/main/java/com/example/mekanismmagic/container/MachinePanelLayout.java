/*
 * Holds fixed pixel geometry for machine panels: frame heights, slot positions and the rectangles
 * where information readouts sit. A machine's path string drives three lookups: height() picks the
 * frame height, labelY() derives the inventory label row from that height, and information() lists
 * the readout boxes. Indexed helpers accept only their documented range and throw
 * IndexOutOfBoundsException otherwise. The Box record supplies right and bottom edges and an
 * overlap test. All members are static and no mutable state is shared.
 */
package com.example.mekanismmagic.container;

import java.util.ArrayList;
import java.util.List;

/**
 * Machine panel frame metrics and the regions occupied by information readouts.
 */
public final class MachinePanelLayout {
    /**
     * Fallback height that height() returns for any path it does not recognise.
     */
    public static final int SIMPLE_HEIGHT = 176;
    public static final int FACTORY_HEIGHT = 171;
    public static final int FACTORY_INPUT_Y = 16;
    public static final int NATURE_COMPACT_HEIGHT = 176;
    public static final int NATURE_FACTORY_HEIGHT = 183;
    public static final int OFFERING_HEIGHT = 184;
    public static final int TREE_HEIGHT = 176;
    public static final Box TREE_ENERGY = new Box(8, 25, 16, 16);
    public static final int CLIBANO_HEIGHT = 190;
    public static final int FORGE_HEIGHT = 202;
    public static final int ANIMAL_HEIGHT = 185;
    public static final int ESSENCE_CONDENSER_WIDTH = 176;
    public static final int ESSENCE_CONDENSER_HEIGHT = 200;
    public static final Box ESSENCE_CONDENSER_ENERGY = new Box(8, 25, 16, 16);
    public static final int MINER_HEIGHT = 194;
    public static final int RITUAL_HEIGHT = 200;
    public static final int ARS_THREE_BY_THREE_HEIGHT = 194;
    public static final int DRYGMY_HEIGHT = 198;
    public static final int DRYGMY_GRID_SHIFT_X = 4;
    /**
     * The x offset includes the grid shift, so 4 + 4 gives 8 and the box moves whenever
     * DRYGMY_GRID_SHIFT_X changes.
     */
    public static final Box DRYGMY_ENERGY = new Box(DRYGMY_GRID_SHIFT_X + 4, 44, 16, 16);
    public static final int MINI_RITUAL_WIDTH = 194;
    public static final int MINI_RITUAL_HEIGHT = 196;
    public static final int MINI_RITUAL_INPUT_X = 51;
    public static final int MINI_RITUAL_INPUT_Y = 21;
    public static final int MINI_RITUAL_OUTPUT_X = 158;
    public static final int MINI_RITUAL_OUTPUT_Y = 48;
    public static final int MINI_RITUAL_PROGRESS_X = 126;
    public static final int MINI_RITUAL_PROGRESS_Y = 52;

    private MachinePanelLayout() {
    }

    /**
     * Centres a 162-pixel-wide inventory strip and adds one pixel; for a width of 176 this is (176
     * - 162) / 2 + 1 = 8.
     */
    public static int inventoryX(int imageWidth) {
        return (imageWidth - 162) / 2 + 1;
    }

    /**
     * The inventory is anchored 81 pixels above the frame bottom, so a height of 176 gives 95.
     */
    public static int inventoryY(int imageHeight) {
        return imageHeight - 81;
    }

    /**
     * The label sits 13 pixels above the inventory row; a height of 176 gives 82.
     */
    public static int inventoryLabelY(int imageHeight) {
        return imageHeight - 94;
    }

    /**
     * Four 36-wide boxes side by side at y 79; index 0 starts at x 25 and index 3 at 133, ending
     * at 169.
     */
    public static Box forgeEssence(int index) {
        if (index < 0 || index >= 4) {
            throw new IndexOutOfBoundsException(index);
        }
        return new Box(25 + index * 36, 79, 36, 26);
    }

    public static final Box FORGE_TIER = new Box(28, 19, 44, 24);
    public static final Box FORGE_MAIN = new Box(86, 25, 16, 16);
    public static final Box FORGE_OUTPUT = new Box(142, 53, 16, 16);
    public static final int FORGE_PROGRESS_X = 110;
    public static final int FORGE_PROGRESS_Y = 57;

    /**
     * Eight slots form a four-column, two-row grid with the column taken from index % 4; index 5
     * gives 32 + 18 = 50.
     */
    public static int forgeAuxiliaryX(int index) {
        if (index < 0 || index >= 8) {
            throw new IndexOutOfBoundsException(index);
        }
        return 32 + index % 4 * 18;
    }

    /**
     * The row comes from index / 4, so indices 0–3 sit at y 44 and 4–7 at y 62.
     */
    public static int forgeAuxiliaryY(int index) {
        if (index < 0 || index >= 8) {
            throw new IndexOutOfBoundsException(index);
        }
        return 44 + index / 4 * 18;
    }

    /**
     * All three vessel slots share column x 8; the index is only range-checked here.
     */
    public static int forgeVesselX(int index) {
        if (index < 0 || index >= 3) {
            throw new IndexOutOfBoundsException(index);
        }
        return 8;
    }

    /**
     * Vessels stack 18 pixels apart at y 44, 62 and 80.
     */
    public static int forgeVesselY(int index) {
        if (index < 0 || index >= 3) {
            throw new IndexOutOfBoundsException(index);
        }
        return 44 + index * 18;
    }

    /**
     * Four 36-wide bank columns starting at x 23; index 2 gives 23 + 72 = 95.
     */
    public static Box essenceCondenserBank(int index) {
        if (index < 0 || index >= 4) {
            throw new IndexOutOfBoundsException(index);
        }
        return new Box(23 + index * 36, 54, 36, 26);
    }

    /**
     * A 28×2 bar inset 4 pixels from its bank column, lying at y 49–51 just above the bank's top
     * edge at 54.
     */
    public static Box essenceCondenserProgress(int index) {
        if (index < 0 || index >= 4) {
            throw new IndexOutOfBoundsException(index);
        }
        return new Box(27 + index * 36, 49, 28, 2);
    }

    /**
     * Uses the same 36-pixel column step as the banks, so sample slot i stays inside bank column
     * i.
     */
    public static int essenceCondenserSampleX(int index) {
        if (index < 0 || index >= 4) {
            throw new IndexOutOfBoundsException(index);
        }
        return 32 + index * 36;
    }

    public static int essenceCondenserSampleY(int index) {
        if (index < 0 || index >= 4) {
            throw new IndexOutOfBoundsException(index);
        }
        return 28;
    }

    /**
     * Input and output slots of one column are 18 pixels apart (24 and 42 plus 36 per index) and
     * share row 86.
     */
    public static int essenceCondenserVesselInputX(int index) {
        if (index < 0 || index >= 4) {
            throw new IndexOutOfBoundsException(index);
        }
        return 24 + index * 36;
    }

    public static int essenceCondenserVesselInputY(int index) {
        if (index < 0 || index >= 4) {
            throw new IndexOutOfBoundsException(index);
        }
        return 86;
    }

    public static int essenceCondenserVesselOutputX(int index) {
        if (index < 0 || index >= 4) {
            throw new IndexOutOfBoundsException(index);
        }
        return 42 + index * 36;
    }

    public static int essenceCondenserVesselOutputY(int index) {
        if (index < 0 || index >= 4) {
            throw new IndexOutOfBoundsException(index);
        }
        return 86;
    }

    public static final Box AURA_AMOUNT = new Box(52, 56, 98, 17);

    public static final Box CONVERSION_RATE = new Box(58, 23, 92, 18);

    public static final Box FIELD_AMOUNT = new Box(58, 45, 92, 18);

    public static final Box NATURE_COMPACT_FOOTER = new Box(8, 67, 142, 12);

    public static final Box FUEL_AMOUNT = new Box(8, 54, 144, 12);

    public static final Box FUEL_FOOTER = new Box(8, 67, 144, 12);

    public static final Box ANIMAL_TARGET = new Box(44, 62, 106, 12);

    public static final Box ANIMAL_AURA = new Box(44, 76, 106, 12);

    public static final Box OFFERING_BONUS = new Box(8, 73, 160, 13);

    public static final Box CLIBANO_FIRE = new Box(8, 81, 160, 12);

    /**
     * Starts at x 28 and y 16 + 58 = 74, and leaves 26 pixels free on the right; a width of 176
     * gives 176 - 28 - 26 = 122.
     */
    public static Box natureFactoryFooter(int imageWidth) {
        return new Box(28, FACTORY_INPUT_Y + 58, imageWidth - 28 - 26, 12);
    }

    /**
     * Suffix checks run before the exact-name switch, so any path ending in a factory suffix never
     * reaches it; unmatched paths get SIMPLE_HEIGHT, and a null path fails at endsWith with a
     * NullPointerException.
     */
    public static int height(String path) {
        if (path.endsWith("_nature_altar_factory")) {
            return NATURE_FACTORY_HEIGHT;
        }
        if (path.endsWith("_spirit_factory") || path.endsWith("_imbuement_factory")) {
            return FACTORY_HEIGHT;
        }
        return switch (path) {
            case "ritual_engine" -> RITUAL_HEIGHT;
            case "nature_altar_processor", "aura_field_interface",
                 "fe_aura_converter", "aura_fuel_generator" -> NATURE_COMPACT_HEIGHT;
            case "offering_processor" -> OFFERING_HEIGHT;
            case "animal_spawner_processor" -> ANIMAL_HEIGHT;
            case "essence_condenser" -> ESSENCE_CONDENSER_HEIGHT;
            case "tree_ritual_processor" -> TREE_HEIGHT;
            case "clibano_processor" -> CLIBANO_HEIGHT;
            case "hephaestus_forge_processor" -> FORGE_HEIGHT;
            case "dimension_miner" -> MINER_HEIGHT;
            case "enchanting_apparatus_processor",
                 "catalyst_identifier_assembler" -> ARS_THREE_BY_THREE_HEIGHT;
            case "drygmy_simulator" -> DRYGMY_HEIGHT;
            default -> SIMPLE_HEIGHT;
        };
    }

    /**
     * For example, "ritual_engine" has height 200, so its label row is 200 - 94 = 106.
     */
    public static int labelY(String path) {
        return inventoryLabelY(height(path));
    }

    /**
     * Returns an unmodifiable list; imageWidth is used only for the nature altar factory footer,
     * and paths without readouts get an empty list.
     */
    public static List<Box> information(String path, int imageWidth) {
        if (path.endsWith("_nature_altar_factory")) {
            return List.of(natureFactoryFooter(imageWidth));
        }
        List<Box> boxes = new ArrayList<>();
        switch (path) {
            case "nature_altar_processor" -> boxes.add(AURA_AMOUNT);
            case "aura_field_interface", "fe_aura_converter" -> {
                boxes.add(CONVERSION_RATE);
                boxes.add(FIELD_AMOUNT);
                boxes.add(NATURE_COMPACT_FOOTER);
            }
            case "aura_fuel_generator" -> {
                boxes.add(FUEL_AMOUNT);
                boxes.add(FUEL_FOOTER);
            }
            case "animal_spawner_processor" -> {
                boxes.add(ANIMAL_TARGET);
                boxes.add(ANIMAL_AURA);
            }
            // Returns the single box directly instead of building and copying the list.
            case "offering_processor" -> {
                return List.of(OFFERING_BONUS);
            }
            case "essence_condenser" -> {
                for (int index = 0; index < 4; index++) {
                    boxes.add(essenceCondenserBank(index));
                }
            }
            case "clibano_processor" -> {
                boxes.add(CLIBANO_FIRE);
                // Clibano's second readout is a 44×14 box at (84, 62), built inline rather than
                // taken from a constant.
                boxes.add(new Box(84, 62, 44, 14));
            }
            case "hephaestus_forge_processor" -> {
                boxes.add(FORGE_TIER);
                for (int index = 0; index < 4; index++) {
                    boxes.add(forgeEssence(index));
                }
            }
            default -> {
            }
        }
        // Copying yields an unmodifiable list, so callers cannot change the layout data.
        return List.copyOf(boxes);
    }

    /**
     * Rectangle given by its top-left corner and size; right() and bottom() are exclusive edges.
     */
    public record Box(int x, int y, int width, int height) {
        public int right() {
            return x + width;
        }

        public int bottom() {
            return y + height;
        }

        /**
         * Strict comparisons mean boxes that only touch do not overlap; forgeEssence(0) ends at 61
         * and forgeEssence(1) starts at 61, so the test is false.
         */
        public boolean overlaps(Box other) {
            return x < other.right() && right() > other.x && y < other.bottom() && bottom() > other.y;
        }
    }
}
