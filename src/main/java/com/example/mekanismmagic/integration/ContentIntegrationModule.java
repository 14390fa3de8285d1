/*
 * Each implementation names its mod id, which isLoaded checks with the loader; the two capability
 * flags stay false unless an integration overrides them.
 */
package com.example.mekanismmagic.integration;

import net.neoforged.bus.api.IEventBus;

/** One optional integration that the mod's start registers on the mod bus when its mod is loaded. */
public interface ContentIntegrationModule {

    String modId();

    void register(IEventBus modBus);

    default boolean isLoaded() {
        return ModCompatibility.loaded(modId());
    }

    default boolean registersGameContent() {
        return false;
    }

    default boolean registersPluginItems() {
        return false;
    }
}
