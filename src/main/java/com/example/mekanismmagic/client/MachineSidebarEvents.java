/*
 * Client-side listener that repositions Mekanism's sidebar tabs once a themed machine screen has
 * finished initialising. It acts only on screens that are both a MagicThemedScreen and an
 * IGuiWrapper. For those it moves each redstone tab to the layout's Y, then fits the warning tab
 * into the left column, then hands the children to MagicMachineFrame.alignSideTabs. Because
 * redstone is aligned first, the warning's overlap search sees the redstone tab at its new
 * position.
 */
package com.example.mekanismmagic.client;

import com.example.mekanismmagic.client.gui.MagicLeftControlLayout;
import com.example.mekanismmagic.client.gui.MagicMachineFrame;
import com.example.mekanismmagic.client.gui.MagicThemedScreen;
import com.example.mekanismmagic.container.MachineSidebarLayout;

import java.util.ArrayList;
import java.util.List;

import mekanism.client.gui.IGuiWrapper;
import mekanism.client.gui.element.GuiElement;
import mekanism.client.gui.element.tab.GuiRedstoneControlTab;
import mekanism.client.gui.element.tab.GuiWarningTab;

import net.minecraft.client.gui.components.events.GuiEventListener;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ScreenEvent;

@EventBusSubscriber(modid = "mekanism_magic", value = Dist.CLIENT)
public final class MachineSidebarEvents {

    private MachineSidebarEvents() {}

    @SubscribeEvent
    public static void onScreenInit(ScreenEvent.Init.Post event) {
        if (event.getScreen() instanceof MagicThemedScreen
                && event.getScreen() instanceof IGuiWrapper gui) {

            alignRedstone(gui, event.getScreen().children());
            alignWarning(gui, event.getScreen().children());
            MagicMachineFrame.alignSideTabs(
                    gui,
                    event.getScreen().children());
        }
    }

    /**
     * Collects every GuiElement for the overlap checks, and picks the last warning tab with a
     * negative relative X. If no such tab exists, nothing moves.
     */
    public static void alignWarning(
            IGuiWrapper gui,
            Iterable<? extends GuiEventListener> children) {

        List<GuiElement> elements = new ArrayList<>();
        GuiWarningTab warning = null;

        for (GuiEventListener child : children) {
            if (child instanceof GuiElement element) {
                elements.add(element);
                if (element instanceof GuiWarningTab candidate
                        && candidate.getRelativeX() < 0) {
                    warning = candidate;
                }
            }
        }

        if (warning == null) {
            return;
        }

        // The y value of -1 marks that no row has been found yet; any row the loop accepts is at
        // least 62.
        int x = -26;
        int y = -1;
        // This is the lowest row top at which the warning still ends two pixels above the settings
        // tab.
        int maximumY = MagicLeftControlLayout.settingsY(gui)
                - warning.getHeight()
                - 2;

        // Candidate rows start at 62 and step by 28. For example, with maximumY 120 the rows tried
        // are 62, 90 and 118, and the first free one wins.
        for (int row = 62; row <= maximumY; row += 28) {
            if (free(elements, warning, x, row)) {
                y = row;
                break;
            }
        }

        // No free row above the settings tab: fall back to a second column
        if (y < 0) {
            x = -52;
            y = 62;
        }

        // move takes offsets rather than a position, so the tab's current relative position is
        // subtracted from the target.
        warning.move(x - warning.getRelativeX(), y - warning.getRelativeY());
    }

    /**
     * Tests rectangle overlap only against visible elements left of the frame (negative relative
     * X), skipping the warning itself. The comparisons are strict, so edges that merely touch do
     * not count as overlap.
     */
    private static boolean free(
            List<GuiElement> elements,
            GuiWarningTab warning,
            int x,
            int y) {

        int right = x + warning.getWidth();
        int bottom = y + warning.getHeight();

        for (GuiElement element : elements) {
            if (element == warning
                    || !element.visible
                    || element.getRelativeX() >= 0) {
                continue;
            }

            if (x < element.getRelativeRight()
                    && right > element.getRelativeX()
                    && y < element.getRelativeBottom()
                    && bottom > element.getRelativeY()) {
                return false;
            }
        }

        return true;
    }

    /**
     * Every redstone tab found is moved vertically only, to the Y that MachineSidebarLayout
     * derives from the screen height.
     */
    public static void alignRedstone(
            IGuiWrapper gui,
            Iterable<? extends GuiEventListener> children) {

        for (GuiEventListener child : children) {
            if (child instanceof GuiRedstoneControlTab redstone) {
                redstone.move(
                        0,
                        MachineSidebarLayout.redstoneY(gui.getYSize())
                                - redstone.getRelativeY());
            }
        }
    }
}
