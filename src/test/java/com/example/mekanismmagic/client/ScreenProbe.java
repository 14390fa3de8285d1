/*
 * Drives a machine screen through the example host for screen tests. open places the block only
 * when no block entity is at the position yet, then opens the screen and casts it. The other
 * helpers work on that screen: they render it once, find its elements by type, read an element's
 * tooltip and click an element at its own coordinates.
 */
package com.example.mekanismmagic.client;

import java.util.List;

import host.ExampleHost;

import mekanism.client.gui.GuiMekanism;
import mekanism.client.gui.element.GuiElement;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;

/** Places a machine, opens its screen from the example host and reads what the screen shows. */
final class ScreenProbe {
    private ScreenProbe() {
    }

    /**
     * Placing is skipped when a block entity already exists, so calling open twice at one position
     * reuses the same machine and its state. The cast throws ClassCastException if the host opens
     * a screen that is not a GuiMekanism.
     */
    static GuiMekanism<?> open(ExampleHost host, Block block, BlockPos pos) {
        if (host.level().getBlockEntity(pos) == null) {
            host.place(block, pos);
        }
        return (GuiMekanism<?>) host.openScreen(pos);
    }

    static GuiGraphics render(GuiMekanism<?> screen) {
        GuiGraphics graphics = new GuiGraphics();
        // The screen is drawn with the mouse at 0,0 and a partial tick of 0. The graphics object
        // is returned so the caller can read what was drawn.
        screen.render(graphics, 0, 0, 0.0F);
        return graphics;
    }

    static <T extends GuiElement> List<T> all(GuiMekanism<?> screen, Class<T> type) {
        return screen.elements().stream().filter(type::isInstance).map(type::cast).toList();
    }

    /**
     * Fails unless exactly one element matches. The message gives the count, the simple type name
     * and the screen, for example "0 GuiElement on ...".
     */
    static <T extends GuiElement> T one(GuiMekanism<?> screen, Class<T> type) {
        List<T> found = all(screen, type);
        if (found.size() != 1) {
            throw new AssertionError(found.size() + " " + type.getSimpleName() + " on " + screen);
        }
        return found.getFirst();
    }

    /** The element's tooltip text, as hovering over it would show it. */
    static String tooltip(GuiElement element) {
        // The tooltip is first refreshed for a hover at the element's own top-left corner, so the
        // text read is what hovering there produces. A null tooltip reads as the empty string.
        element.updateTooltip(element.getX(), element.getY());
        return element.getTooltip() == null ? "" : element.getTooltip().getMessage().getString();
    }

    static void click(GuiMekanism<?> screen, GuiElement element) {
        // The click lands one pixel inside the element's corner with button 0. A false return
        // means no handler took the click, and the test fails.
        if (!screen.mouseClicked(element.getX() + 1, element.getY() + 1, 0)) {
            throw new AssertionError("Click on " + element + " was not taken");
        }
    }
}
