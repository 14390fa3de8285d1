/*
 * Shows a Mekanism popup window for the settings sections a tile supports, with a row of
 * navigation buttons and the selected section's controls below it. open reuses a settings window
 * that is already on the screen: it refreshes it, brings it to the front and focuses it. Otherwise
 * it creates a new window, but only when at least one section is supported. The window's height
 * follows the selected section's preferred height and is capped by the scaled viewport, and its
 * position is clamped to keep a 6 pixel margin. Each tick, refreshSections re-reads the sections
 * and rebuilds the children only when something changed; selectSection and setSectionPage can also
 * trigger a rebuild.
 */
package com.example.mekanismmagic.client.gui;

import com.mojang.blaze3d.platform.Window;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import mekanism.client.gui.GuiMekanism;
import mekanism.client.gui.element.GuiElement;
import mekanism.client.gui.element.button.MekanismButton;
import mekanism.client.gui.element.window.GuiWindow;
import mekanism.common.inventory.container.SelectedWindowData;
import mekanism.common.lib.collection.LRU;
import mekanism.common.tile.base.TileEntityMekanism;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.network.chat.Component;

public final class GuiMachineSettingsWindow extends GuiWindow {

    /**
     * Layout offsets in GUI pixels from the window's top-left corner. The section body starts at
     * BODY_Y and ends BOTTOM_INSET above the bottom edge, and windowHeight never makes it shorter
     * than MIN_BODY_HEIGHT.
     */
    public static final int WIDTH = 176;
    public static final int NAV_Y = 22;
    public static final int NAV_HEIGHT = 14;
    public static final int BODY_Y = 42;
    public static final int INSET = 7;
    public static final int BOTTOM_INSET = 5;
    public static final int MIN_BODY_HEIGHT = 20;

    /**
     * How many section buttons fit in the navigation row; with more sections than this, the row
     * shows one group at a time with arrow buttons.
     */
    private static final int VISIBLE_NAVIGATION = 3;

    private final GuiMekanism<?> screen;
    private final TileEntityMekanism tile;
    /**
     * The sections and preferred heights from the last refresh, compared each tick to decide
     * whether a rebuild is needed.
     */
    private List<MachineSettingsSections.Section> sections;
    private List<Integer> preferredSectionHeights;
    /**
     * Tracked separately so rebuildPage can remove exactly these children and leave the window's
     * other children in place.
     */
    private final List<GuiElement> navigation = new ArrayList<>();
    private final List<GuiElement> sectionChildren = new ArrayList<>();
    /**
     * Page index per section id, kept across rebuilds; a missing entry reads as page 0.
     */
    private final Map<String, Integer> sectionPages = new HashMap<>();
    private String selectedSectionId;

    public static void open(GuiMekanism<?> gui, TileEntityMekanism tile) {
        open(gui, tile, null);
    }

    /**
     * An id that is not supported is ignored, because selectSection returns false without changing
     * anything.
     */
    public static void open(GuiMekanism<?> gui, TileEntityMekanism tile, String sectionId) {
        for (GuiWindow window : gui.getWindows()) {
            if (window instanceof GuiMachineSettingsWindow settings) {
                settings.refreshSections();
                // The window collection is used as Mekanism's LRU so this window can be moved up;
                // the focus-lost and focused callbacks run only when peek returns a different
                // window.
                LRU<GuiWindow> windows = (LRU<GuiWindow>) gui.getWindows();
                GuiWindow previous = windows.peek();
                if (previous != window) {
                    if (previous != null) {
                        previous.onFocusLost();
                    }
                    windows.moveUp(window);
                    window.onFocused();
                }
                gui.setFocused(window);
                if (sectionId != null) {
                    settings.selectSection(sectionId);
                }
                return;
            }
        }
        if (MachineSettingsSections.supported(tile).isEmpty()) {
            return;
        }
        // The section is selected before addWindow, so the new window is added with the height and
        // children of that section.
        GuiMachineSettingsWindow window = new GuiMachineSettingsWindow(gui, tile);
        if (sectionId != null) {
            window.selectSection(sectionId);
        }
        gui.addWindow(window);
    }

    private GuiMachineSettingsWindow(GuiMekanism<?> gui, TileEntityMekanism tile) {
        // Sizes the window for the default section, the first supported one, using the current
        // scaled viewport height.
        this(gui, tile, windowHeight(tile, Minecraft.getInstance().getWindow().getGuiScaledHeight()));
    }

    private GuiMachineSettingsWindow(GuiMekanism<?> gui, TileEntityMekanism tile, int windowHeight) {
        // X centres the window on the GUI, since (xSize - WIDTH) / 2 is 0 for a 176 wide GUI, and
        // Y starts 18 below the GUI top; both are clamped to the viewport.
        super(gui,
            clampedRelativePosition((gui.getXSize() - WIDTH) / 2, gui.getGuiLeft(), WIDTH,
                Minecraft.getInstance().getWindow().getGuiScaledWidth()),
            clampedRelativePosition(18, gui.getGuiTop(), windowHeight,
                Minecraft.getInstance().getWindow().getGuiScaledHeight()),
            WIDTH, windowHeight, SelectedWindowData.WindowType.UNSPECIFIED);
        this.screen = gui;
        this.tile = tile;
        this.interactionStrategy = InteractionStrategy.ALL;
        this.sections = MachineSettingsSections.supported(tile);
        this.preferredSectionHeights = sections.stream().map(section -> section.preferredHeight(tile)).toList();
        this.selectedSectionId = retainedSectionId(sections, null);
        rebuildPage();
    }

    public static int windowHeight(TileEntityMekanism tile, int viewportHeight) {
        return windowHeight(tile, viewportHeight, null);
    }

    public static int windowHeight(TileEntityMekanism tile, int viewportHeight, String sectionId) {
        return windowHeight(MachineSettingsSections.supported(tile), tile, viewportHeight, sectionId);
    }

    /**
     * The body is the selected section's preferred height, at least MIN_BODY_HEIGHT, capped at the
     * viewport minus 12. For a preferred 100 on a 200 high viewport: 42+100+5 = 147 and the cap is
     * 188, giving 147. At viewport 120 the cap gives 108. At viewport 50 the floor of 67 wins,
     * even though the window no longer fits.
     */
    private static int windowHeight(List<MachineSettingsSections.Section> supported, TileEntityMekanism tile,
                                    int viewportHeight, String sectionId) {
        String selected = retainedSectionId(supported, sectionId);
        int desired = supported.stream().filter(section -> section.id().equals(selected))
            .mapToInt(section -> section.preferredHeight(tile)).findFirst().orElse(MIN_BODY_HEIGHT);
        int minimum = BODY_Y + MIN_BODY_HEIGHT + BOTTOM_INSET;
        // Leave a margin of 6 above and below the window
        return Math.min(BODY_Y + Math.max(MIN_BODY_HEIGHT, desired) + BOTTOM_INSET,
            Math.max(minimum, viewportHeight - 12));
    }

    /**
     * Keeps the previous id while it is still supported, otherwise falls back to the first
     * section, or null when none are supported; a null previous never matches.
     */
    public static String retainedSectionId(List<MachineSettingsSections.Section> supported, String previous) {
        if (supported.stream().anyMatch(section -> section.id().equals(previous))) {
            return previous;
        }
        return supported.isEmpty() ? null : supported.getFirst().id();
    }

    /**
     * Works in coordinates relative to the GUI origin but keeps 6 pixels between the window and
     * the screen edges. For origin 100, extent 176 and viewport 320 the range is -94 to 38. When
     * the window does not fit, the maximum falls back to the minimum and the window is pinned to
     * the top or left margin.
     */
    public static int clampedRelativePosition(int position, int guiOrigin, int extent, int viewportExtent) {
        int minimum = 6 - guiOrigin;
        int maximum = Math.max(minimum, viewportExtent - guiOrigin - extent - 6);
        return Math.clamp(position, minimum, maximum);
    }

    private void refreshSections() {
        refreshSections(false);
    }

    private void refreshSections(boolean forceRebuild) {
        List<MachineSettingsSections.Section> supported = MachineSettingsSections.supported(tile);
        List<Integer> preferred = supported.stream().map(section -> section.preferredHeight(tile)).toList();
        Window viewport = Minecraft.getInstance().getWindow();
        String nextSelection = retainedSectionId(supported, selectedSectionId);
        int nextHeight = windowHeight(supported, tile, viewport.getGuiScaledHeight(), nextSelection);
        // The change check runs before the fields are overwritten, because it compares the new
        // values with the old ones, including the height before setHeight.
        boolean rebuild = forceRebuild
            || !supported.equals(sections)
            || !preferred.equals(preferredSectionHeights)
            || nextHeight != height
            || !Objects.equals(nextSelection, selectedSectionId);
        sections = supported;
        preferredSectionHeights = preferred;
        selectedSectionId = nextSelection;
        setHeight(nextHeight);
        // The position is clamped again with the new height, so a taller window is pushed back
        // inside the viewport.
        int targetX = clampedRelativePosition(relativeX, screen.getGuiLeft(), width, viewport.getGuiScaledWidth());
        int targetY = clampedRelativePosition(relativeY, screen.getGuiTop(), height, viewport.getGuiScaledHeight());
        if (targetX != relativeX || targetY != relativeY) {
            move(targetX - relativeX, targetY - relativeY);
        }
        // The rebuild comes after the move because rebuildPage places the children from the
        // updated relativeX and relativeY.
        if (rebuild) {
            rebuildPage();
        }
    }

    @Override
    public void tick() {
        // Refreshing every tick picks up sections or preferred heights that change while the
        // window is open.
        refreshSections();
        super.tick();
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        boolean handled = super.mouseClicked(mouseX, mouseY, button);
        // A click inside the window's bounds is reported as handled even when no child took it.
        return handled || isMouseOver(mouseX, mouseY);
    }

    public String selectedSectionId() {
        return selectedSectionId;
    }

    public List<MachineSettingsSections.Section> sections() {
        return sections;
    }

    public int sectionPage(String id) {
        return sectionPages.getOrDefault(id, 0);
    }

    public void setSectionPage(String id, int page) {
        // Negative pages are stored as 0, and no upper bound is applied here. Only a change to the
        // selected section rebuilds at once; other sections use the stored page the next time they
        // are built.
        sectionPages.put(id, Math.max(0, page));
        if (id.equals(selectedSectionId)) {
            rebuildPage();
        }
    }

    public MachineSettingsSections.Context sectionContext() {
        // The body area sits inside the side insets and below the navigation. For a 176 by 147
        // window it is 162 wide and 100 high.
        return new MachineSettingsSections.Context(screen, tile, this, relativeX + INSET, relativeY + BODY_Y,
            width - INSET * 2, height - BODY_Y - BOTTOM_INSET);
    }

    /**
     * Sections must add their elements through here so the next rebuild removes them.
     */
    public <T extends GuiElement> T addSectionChild(T child) {
        this.sectionChildren.add(child);
        return addChild(child);
    }

    public boolean selectSection(String id) {
        if (sections.stream().noneMatch(section -> section.id().equals(id))) {
            return false;
        }
        if (!id.equals(selectedSectionId)) {
            selectedSectionId = id;
            // A forced refresh resizes the window for the new section and rebuilds even if nothing
            // else changed.
            refreshSections(true);
        }
        return true;
    }

    private void rebuildPage() {
        // Focus is cleared first so that none of the removed elements stays focused.
        setFocused(null);
        children().removeAll(navigation);
        children().removeAll(sectionChildren);
        navigation.clear();
        sectionChildren.clear();
        if (sections.isEmpty()) {
            return;
        }
        // If the selected id is not found, the first section is shown.
        int selected = 0;
        for (int index = 0; index < sections.size(); index++) {
            if (sections.get(index).id().equals(selectedSectionId)) {
                selected = index;
            }
        }
        // Start of the navigation group that holds the selected section. With 5 sections and index
        // 4 selected, start is 3 and 2 buttons are shown.
        int start = selected / VISIBLE_NAVIGATION * VISIBLE_NAVIGATION;
        int visible = Math.min(VISIBLE_NAVIGATION, sections.size() - start);
        boolean paged = sections.size() > VISIBLE_NAVIGATION;
        // When paged, 18 pixels (NAV_HEIGHT + 4) are kept free at each side for the arrows. In a
        // 176 wide window three buttons are then (126 - 8) / 3 = 39 wide; unpaged with two buttons
        // they are (162 - 4) / 2 = 79 wide.
        int navX = relativeX + INSET + (paged ? NAV_HEIGHT + 4 : 0);
        int navWidth = width - INSET * 2 - (paged ? (NAV_HEIGHT + 4) * 2 : 0);
        int buttonWidth = (navWidth - 4 * (visible - 1)) / visible;
        for (int index = 0; index < visible; index++) {
            MachineSettingsSections.Section section = sections.get(start + index);
            NavButton button = new NavButton(navX + index * (buttonWidth + 4), relativeY + NAV_Y,
                buttonWidth, section);
            navigation.add(addChild(button));
        }
        if (paged) {
            // The arrows select the first section of the previous or next group, which moves the
            // navigation to that group. Forward is inactive on the last group, so the clamped next
            // index is never used there.
            int previous = Math.max(0, start - VISIBLE_NAVIGATION);
            int next = Math.min(sections.size() - 1, start + VISIBLE_NAVIGATION);
            MekanismButton back = new MekanismButton(screen, relativeX + INSET, relativeY + NAV_Y,
                NAV_HEIGHT, NAV_HEIGHT, Component.literal("‹"),
                (element, mouseX, mouseY) -> selectSection(sections.get(previous).id()), null);
            back.active = start > 0;
            navigation.add(addChild(back));
            MekanismButton forward = new MekanismButton(screen, relativeX + width - INSET - NAV_HEIGHT,
                relativeY + NAV_Y, NAV_HEIGHT, NAV_HEIGHT, Component.literal("›"),
                (element, mouseX, mouseY) -> selectSection(sections.get(next).id()), null);
            forward.active = start + visible < sections.size();
            navigation.add(addChild(forward));
        }
        // The selected section's controls are built last, into the body area below the navigation.
        sections.get(selected).build(sectionContext());
    }

    @Override
    public void renderForeground(GuiGraphics graphics, int mouseX, int mouseY) {
        super.renderForeground(graphics, mouseX, mouseY);
        drawTitleText(graphics, Component.translatable("gui.mekanism_magic.settings.title"), 6);
    }

    /**
     * Inactive for the section that is currently shown. Every selection rebuilds the buttons, so
     * this state stays current.
     */
    private final class NavButton extends MekanismButton {
        private final String sectionId;

        private NavButton(int x, int y, int buttonWidth, MachineSettingsSections.Section section) {
            super(GuiMachineSettingsWindow.this.screen, x, y, buttonWidth, NAV_HEIGHT, section.title(),
                (element, mouseX, mouseY) -> GuiMachineSettingsWindow.this.selectSection(section.id()), null);
            this.sectionId = section.id();
            this.active = !sectionId.equals(GuiMachineSettingsWindow.this.selectedSectionId);
            setTooltip(Tooltip.create(section.title()));
        }
    }
}
