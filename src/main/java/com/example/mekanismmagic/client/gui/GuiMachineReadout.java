/*
 * Formats counts into short strings for machine readouts, switching to a one-decimal suffix once a
 * value reaches five digits.
 */
package com.example.mekanismmagic.client.gui;

import java.util.Locale;

/** Short number texts for the machine readouts. */
public final class GuiMachineReadout {
    private static final String[] SUFFIXES = {"k", "M", "G", "T", "P", "E"};

    private GuiMachineReadout() {
    }

    /**
     * Values below 10,000 are shown whole; larger ones with one decimal and a suffix, e.g. 12,345
     * gives "12.3k" and 1,250,000 gives "1.3M".
     */
    public static String compact(long value) {
        if (value < 10_000L) {
            return Long.toString(value);
        }
        double scaled = value;
        int suffix = -1;
        // Divides until the value prints below 1000.0; the 999.95 bound turns 999,960 into "1.0M"
        // rather than "1000.0k". Values of 10,000 or more always divide at least once, so the
        // index is never -1.
        while (scaled >= 999.95D && suffix < SUFFIXES.length - 1) {
            scaled /= 1000.0D;
            suffix++;
        }
        return String.format(Locale.ROOT, "%.1f%s", scaled, SUFFIXES[suffix]);
    }
}
