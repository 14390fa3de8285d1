/*
 * Registers the magic key renderer with AE's client key rendering once, from inside the package,
 * which can reach the package-private handler.
 */
package com.example.mekanismmagic.integration.ae2.storage;

import appeng.api.client.AEKeyRendering;

/** Client side: hands AE the renderer of magic keys (the handler is package-private). */
public final class MagicResourceKeyRendering {
    private static boolean registered;

    private MagicResourceKeyRendering() {
    }

    public static synchronized void register() {
        if (registered) return;
        // The flag is set before AE is called, so a failed call is not retried.
        registered = true;
        AEKeyRendering.register(MagicResourceKeys.TYPE, MagicResourceKey.class, new MagicResourceKeyRenderHandler());
    }
}
