/*
 * Registers a module's content at most once: register runs the subclass's registerContent on the
 * first call and turns every later call into a no-op, holding the instance lock while it checks
 * and sets the flag.
 */
package com.example.mekanismmagic.integration;

import net.neoforged.bus.api.IEventBus;

/** A module that registers game content, guarded so a second call registers nothing twice. */
public abstract class RegisterOnceContentModule implements ContentIntegrationModule {
    private final String modId;
    private boolean registered;

    protected RegisterOnceContentModule(String modId) {
        this.modId = modId;
    }

    @Override
    public String modId() {
        return modId;
    }

    @Override
    public synchronized void register(IEventBus modBus) {
        if (registered) {
            return;
        }
        registerContent(modBus);
        // The flag is set only after registerContent returns, so if registerContent throws, a
        // later call runs it again.
        registered = true;
    }

    /** Registers the module's content on the mod bus; called once. */
    protected abstract void registerContent(IEventBus modBus);
}
