/*
 * Keeps an insertion-ordered registry of sections for the machine-settings window, keyed by ID,
 * and supplies the built-in theme section. The static initializer registers the theme section
 * first. register rejects a null section, a null or blank ID, and a second section under a taken
 * ID. supported filters a snapshot of the registry with each section's supports check and keeps
 * registration order. A section's build gets a Context whose add passes children to the window.
 * The theme toggle flips the client theme when clicked and recomputes its label and tooltip both
 * then and on every tick.
 */
package com.example.mekanismmagic.client.gui;

import com.example.mekanismmagic.config.MagicClientConfig;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;

import mekanism.client.gui.GuiMekanism;
import mekanism.client.gui.element.GuiElement;
import mekanism.client.gui.element.button.MekanismButton;
import mekanism.common.tile.base.TileEntityMekanism;

import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.network.chat.Component;

/** Registry of the sections shown in the machine-settings window. */
public final class MachineSettingsSections {
    /**
     * LinkedHashMap keeps insertion order, so registered() and supported() list sections in the
     * order they were registered; all access goes through the synchronized methods.
     */
    private static final LinkedHashMap<String, Section> SECTIONS = new LinkedHashMap<>();

    static {
        // Registration order is the display order.
        register(new ThemeSection());
        register(new MachineAeSettingsSection());
    }

    private MachineSettingsSections() {
    }

    public static synchronized void register(Section section) {
        Objects.requireNonNull(section, "section");
        String id = Objects.requireNonNull(section.id(), "section id");
        if (id.isBlank()) {
            throw new IllegalArgumentException("Settings section needs a stable ID");
        }
        // putIfAbsent keeps the first entry: registering the same instance again passes silently,
        // while a different instance under an existing ID such as "theme" throws.
        Section previous = SECTIONS.putIfAbsent(id, section);
        if (previous != null && previous != section) {
            throw new IllegalArgumentException("Duplicate machine-settings section: " + id);
        }
    }

    public static synchronized List<Section> registered() {
        // Returns an immutable snapshot, so callers can iterate it after the lock is released
        // while other registrations continue.
        return List.copyOf(SECTIONS.values());
    }

    /**
     * Not synchronized itself: it filters the snapshot, so each supports() call runs outside the
     * lock.
     */
    public static List<Section> supported(TileEntityMekanism tile) {
        return registered().stream()
              .filter(section -> section.supports(tile))
              .toList();
    }

    /** A section the settings window can show for the machines it supports. */
    public interface Section {
        String id();
        Component title();
        boolean supports(TileEntityMekanism tile);
        int preferredHeight(TileEntityMekanism tile);
        void build(Context context);
    }

    public record Context(GuiMekanism<?> gui, TileEntityMekanism tile, GuiMachineSettingsWindow window,
                          int x, int y, int width, int height) {
        public <T extends GuiElement> T add(T child) {
            // The child is added through the window's section-child hook, and whatever that hook
            // returns is passed back so callers can keep a typed reference.
            return window.addSectionChild(child);
        }
    }

    private static final class ThemeSection implements Section {
        @Override
        public String id() {
            return "theme";
        }

        @Override
        public Component title() {
            return Component.translatable("gui.mekanism_magic.settings.section.theme");
        }

        @Override
        public boolean supports(TileEntityMekanism tile) {
            // Offered for every non-null machine.
            return tile != null;
        }

        @Override
        public int preferredHeight(TileEntityMekanism tile) {
            // 22 pixels fits the 14-pixel button, which is drawn 2 pixels below the section top,
            // and leaves 6 pixels beneath it.
            return 22;
        }

        @Override
        public void build(Context context) {
            context.add(new ThemeToggle(context));
        }
    }

    private static final class ThemeToggle extends MekanismButton {
        private ThemeToggle(Context context) {
            super(context.gui(), context.x(), context.y() + 2, context.width(), 14, Component.empty(),
                  (element, mouseX, mouseY) -> {
                      // After flipping the stored theme, this button's label is refreshed at once
                      // instead of waiting for the next tick.
                      MagicClientConfig.toggleTheme();
                      ((ThemeToggle) element).refresh();
                      return true;
                  }, null);
            refresh();
        }

        private void refresh() {
            Component theme = Component.translatable(MagicClientConfig.isLight()
                  ? "gui.mekanism_magic.theme.light" : "gui.mekanism_magic.theme.dark");
            Component label = Component.translatable("gui.mekanism_magic.settings.theme.value", theme);
            setMessage(label);
            setTooltip(Tooltip.create(label.copy().append("\n")
                  .append(Component.translatable("gui.mekanism_magic.settings.theme.description"))));
        }

        @Override
        public void tick() {
            super.tick();
            // Refreshing on every tick also picks up theme changes that were not made through this
            // button.
            refresh();
        }
    }
}
