/*
 * Builds the "ae" settings section: a network status line, a master toggle for input and one for
 * output, then rows of per-resource toggles with inputs on the left and outputs on the right.
 * Which resources appear comes from the availability bit masks of a ControlSnapshot taken from
 * MachineAeResourceHooks.controls. When the rows do not fit the body, they are split into pages;
 * the page index is stored in the window through sectionPage and setSectionPage, and setting it
 * rebuilds the section. Each toggle reloads its label and active state from a fresh snapshot every
 * tick. A click sends a container button id through handleInventoryButtonClick.
 */
package com.example.mekanismmagic.client.gui;

import com.example.mekanismmagic.integration.common.network.MachineAeResourceHooks;

import java.util.Arrays;

import mekanism.client.gui.element.GuiElement;
import mekanism.client.gui.element.button.MekanismButton;
import mekanism.common.tile.base.TileEntityMekanism;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.network.chat.Component;

public final class MachineAeSettingsSection implements MachineSettingsSections.Section {

    /**
     * Offsets from the top of the section body. The master row sits below the 12 pixel status
     * line, and resource rows start at FEATURE_Y and are ROW_HEIGHT apart.
     */
    public static final int MASTER_Y = 13;
    public static final int FEATURE_Y = 30;
    public static final int ROW_HEIGHT = 16;
    public static final int BUTTON_HEIGHT = 14;
    /**
     * Height kept free at the bottom of the body for the page buttons when the section is paged.
     */
    public static final int PAGINATION_RESERVE = 16;

    /**
     * Each entry is tested as a bit against the availability masks; the array order sets the row
     * order in each column.
     */
    private static final int[] INPUTS = {MachineAeResourceHooks.ENERGY, MachineAeResourceHooks.SOURCE,
            MachineAeResourceHooks.AURA, MachineAeResourceHooks.ESSENCE_AUREAL, MachineAeResourceHooks.ESSENCE_SOULS,
            MachineAeResourceHooks.ESSENCE_BLOOD, MachineAeResourceHooks.ESSENCE_EXPERIENCE};
    private static final int[] OUTPUTS = {MachineAeResourceHooks.OUTPUT_ITEMS, MachineAeResourceHooks.OUTPUT_FLUIDS,
            MachineAeResourceHooks.SOURCE, MachineAeResourceHooks.AURA, MachineAeResourceHooks.ESSENCE_AUREAL,
            MachineAeResourceHooks.ESSENCE_SOULS, MachineAeResourceHooks.ESSENCE_BLOOD,
            MachineAeResourceHooks.ESSENCE_EXPERIENCE};

    @Override
    public String id() {
        return "ae";
    }

    @Override
    public Component title() {
        return Component.translatable("gui.mekanism_magic.settings.section.ae");
    }

    @Override
    public boolean supports(TileEntityMekanism tile) {
        return MachineAeResourceHooks.controls(tile).supported();
    }

    @Override
    public int preferredHeight(TileEntityMekanism tile) {
        MachineAeResourceHooks.ControlSnapshot state = MachineAeResourceHooks.controls(tile);
        return preferredHeight(state.inputAvailableMask(), state.outputAvailableMask());
    }

    public static int preferredHeight(int inputMask, int outputMask) {
        // Sized so that every row fits without paging. For 3 input and 5 output bits: 30 + 16*5 =
        // 110. A body of exactly that height makes build choose no paging.
        return FEATURE_Y + ROW_HEIGHT
                * Math.max(Integer.bitCount(inputMask), Integer.bitCount(outputMask));
    }

    @Override
    public void build(MachineSettingsSections.Context context) {
        MachineAeResourceHooks.ControlSnapshot state =
                MachineAeResourceHooks.controls(context.tile());
        int[] inputs = Arrays.stream(INPUTS)
                .filter(kind -> (state.inputAvailableMask() & kind) != 0).toArray();
        int[] outputs = Arrays.stream(OUTPUTS)
                .filter(kind -> (state.outputAvailableMask() & kind) != 0).toArray();
        int rows = Math.max(inputs.length, outputs.length);
        // With 8 rows in a 100 high body, 158 > 100, so the section is paged. That leaves (100 -
        // 30 - 16) / 16 = 3 rows per page and (8 + 2) / 3 = 3 pages. At least one row per page is
        // kept even in a very short body.
        boolean paged = FEATURE_Y + rows * ROW_HEIGHT > context.height();
        int rowsPerPage = Math.max(
                1, (context.height() - FEATURE_Y - (paged ? PAGINATION_RESERVE : 0)) / ROW_HEIGHT);
        int pages = Math.max(1, (rows + rowsPerPage - 1) / rowsPerPage);
        // A stored page past the end, for example after resources become unavailable, shows the
        // last page instead.
        int page = Math.min(pages - 1, context.window().sectionPage(id()));
        int first = page * rowsPerPage;
        // Two columns with a 6 pixel gap between them.
        int columnWidth = (context.width() - 6) / 2;
        context.add(new NetworkStatus(context));
        // Kind 0 marks the master toggle of a column.
        context.add(new Toggle(context, context.x(), context.y() + MASTER_Y, columnWidth,
                true, 0));
        context.add(new Toggle(context, context.x() + columnWidth + 6, context.y() + MASTER_Y,
                columnWidth, false, 0));
        for (int row = 0; row < rowsPerPage; row++) {
            int index = first + row;
            int y = context.y() + FEATURE_Y + row * ROW_HEIGHT;
            // When one column has fewer entries, its cells are left empty on the later rows.
            if (index < inputs.length) {
                context.add(new Toggle(
                        context, context.x(), y, columnWidth, true, inputs[index]));
            }
            if (index < outputs.length) {
                context.add(new Toggle(
                        context, context.x() + columnWidth + 6, y, columnWidth, false,
                        outputs[index]));
            }
        }
        // The page controls sit on the bottom line of the body: 24 pixel arrows at each end and a
        // centred label between them. The previous arrow is inactive on page 0, and setSectionPage
        // would store 0 for a negative page anyway.
        if (paged) {
            int y = context.y() + context.height() - BUTTON_HEIGHT;
            MekanismButton previous = new MekanismButton(context.gui(), context.x(), y,
                    24, BUTTON_HEIGHT, Component.literal("‹"), (element, mouseX, mouseY) -> {
                context.window().setSectionPage(id(), page - 1);
                return true;
            }, null);
            previous.active = page > 0;
            context.add(previous);
            MekanismButton next = new MekanismButton(context.gui(), context.x() + context.width() - 24, y,
                    24, BUTTON_HEIGHT, Component.literal("›"), (element, mouseX, mouseY) -> {
                context.window().setSectionPage(id(), page + 1);
                return true;
            }, null);
            next.active = page + 1 < pages;
            context.add(next);
            // Inactive element that only draws the page label. The page and page count are
            // captured at build time, and the next rebuild replaces the label.
            context.add(new GuiElement(context.gui(), context.x() + 28, y,
                    context.width() - 56, BUTTON_HEIGHT) {
                {
                    this.active = false;
                }

                @Override
                public void renderForeground(GuiGraphics graphics, int mouseX, int mouseY) {
                    Component label = Component.literal((page + 1) + " / " + pages);
                    graphics.drawString(font(), label, relativeX + (width - font().width(label)) / 2,
                            relativeY + 3, MagicGuiTheme.textMuted(), false);
                }
            });
        }
    }

    /**
     * A 12 pixel status line across the full body width. It reads a fresh snapshot each frame and
     * shows offline when not connected, online when active, and not ready otherwise. Hover depends
     * only on visibility and bounds, not on the active flag, and the tooltip is rebuilt from
     * MachineAeTooltips while hovered.
     */
    private static final class NetworkStatus extends GuiElement {

        private final TileEntityMekanism tile;

        private NetworkStatus(MachineSettingsSections.Context context) {
            super(context.gui(), context.x(), context.y(), context.width(), 12);
            this.tile = context.tile();
            this.active = false;
        }

        @Override
        public void renderForeground(GuiGraphics graphics, int mouseX, int mouseY) {
            MachineAeResourceHooks.Snapshot status = MachineAeResourceHooks.snapshot(tile);
            Component state = Component.translatable(!status.connected()
                    ? "gui.mekanism_magic.ae_config.offline"
                    : status.active()
                            ? "gui.mekanism_magic.ae_config.online"
                            : "gui.mekanism_magic.ae_config.not_ready");
            graphics.drawString(font(), Component.translatable("gui.mekanism_magic.ae_config.network", state),
                    relativeX, relativeY + 2, MagicGuiTheme.textMuted(), false);
        }

        @Override
        public void updateTooltip(int mouseX, int mouseY) {
            setTooltip(Tooltip.create(MachineAeTooltips.tooltip(MachineAeResourceHooks.snapshot(tile))));
        }

        @Override
        public boolean isMouseOver(double mouseX, double mouseY) {
            return visible && mouseX >= getX() && mouseX < getRight()
                    && mouseY >= getY() && mouseY < getBottom();
        }
    }

    /**
     * One on/off button. Kind 0 toggles the master of the input or output column; any other kind
     * toggles that resource bit. It refreshes in the constructor and every tick.
     */
    public static final class Toggle extends MekanismButton {
        private final TileEntityMekanism tile;
        private final boolean input;
        private final int kind;

        private Toggle(MachineSettingsSections.Context context, int x, int y, int buttonWidth, boolean input,
                int kind) {
            super(context.gui(), x, y, buttonWidth, BUTTON_HEIGHT, Component.empty(),
                (element, mouseX, mouseY) -> send(context, input, kind), null);
            this.tile = context.tile();
            this.input = input;
            this.kind = kind;
            setTooltip(Tooltip.create(Component.translatable("gui.mekanism_magic.ae_config.note")));
            refresh();
        }

        public boolean input() {
            return input;
        }

        public int kind() {
            return kind;
        }

        private void refresh() {
            MachineAeResourceHooks.ControlSnapshot controls = MachineAeResourceHooks.controls(tile);
            int available = input ? controls.inputAvailableMask() : controls.outputAvailableMask();
            boolean master = input ? controls.inputMaster() : controls.outputMaster();
            int configured =
                    input ? controls.configuredInputMask() : controls.configuredOutputMask();
            // A master counts as supported when any bit is available in its column, and a resource
            // when its own bit is. Resource toggles are also inactive while their master is off.
            // For example, an available source input with the input master off is shown greyed,
            // with its configured on or off state.
            boolean supported = kind == 0 ? available != 0 : (available & kind) != 0;
            active = supported && (kind == 0 || master);
            boolean enabled = kind == 0 ? master : (configured & kind) != 0;
            Component label = Component.translatable(kind == 0
                    ? "gui.mekanism_magic.ae_config." + (input ? "input" : "output")
                    : "gui.mekanism_magic.ae_config.feature." + feature(kind));
            setMessage(Component.translatable("gui.mekanism_magic.ae_config.entry", label,
                    Component.translatable(!supported
                            ? "gui.mekanism_magic.ae_config.unavailable"
                            : enabled
                                    ? "gui.mekanism_magic.ae_config.on"
                                    : "gui.mekanism_magic.ae_config.off")));
        }

        @Override
        public void tick() {
            super.tick();
            refresh();
        }

        @Override
        public boolean isMouseOver(double mouseX, double mouseY) {
            return visible && mouseX >= getX() && mouseX < getRight()
                    && mouseY >= getY() && mouseY < getBottom();
        }
    }

    /**
     * Master toggles map to their own ids; resource kinds map through the hooks. A negative id, or
     * no game mode, sends nothing and returns false.
     */
    private static boolean send(MachineSettingsSections.Context context, boolean input, int kind) {
        // Kind 0 is the master toggle, which has its own button ids
        int id = kind == 0
                ? (input ? MachineAeResourceHooks.TOGGLE_BUTTON_ID : MachineAeResourceHooks.OUTPUT_MASTER_BUTTON_ID)
                : (input
                        ? MachineAeResourceHooks.buttonIdForInput(kind)
                        : MachineAeResourceHooks.buttonIdForOutput(kind));
        if (id >= 0 && Minecraft.getInstance().gameMode != null) {
            Minecraft.getInstance().gameMode.handleInventoryButtonClick(
                    context.gui().getMenu().containerId, id);
            return true;
        }
        return false;
    }

    /**
     * Suffix of the translation key for a resource label. Each kind listed in INPUTS or OUTPUTS
     * needs a case here, or building its label throws. Kind 0 never gets here because refresh
     * handles it first.
     */
    private static String feature(int kind) {
        return switch (kind) {
            case MachineAeResourceHooks.ENERGY -> "energy";
            case MachineAeResourceHooks.SOURCE -> "source";
            case MachineAeResourceHooks.AURA -> "aura";
            case MachineAeResourceHooks.ESSENCE_AUREAL -> "aureal";
            case MachineAeResourceHooks.ESSENCE_SOULS -> "souls";
            case MachineAeResourceHooks.ESSENCE_BLOOD -> "blood";
            case MachineAeResourceHooks.ESSENCE_EXPERIENCE -> "experience";
            case MachineAeResourceHooks.OUTPUT_ITEMS -> "items";
            case MachineAeResourceHooks.OUTPUT_FLUIDS -> "fluids";
            default -> throw new IllegalArgumentException("Unknown AE function " + kind);
        };
    }
}
