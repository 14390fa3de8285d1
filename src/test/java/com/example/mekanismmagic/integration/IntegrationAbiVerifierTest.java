package com.example.mekanismmagic.integration;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.ExampleHost;

import org.junit.jupiter.api.Test;

class IntegrationAbiVerifierTest {

    @Test
    void theShippedManifestPassesForEveryLoadedModuleAndAnUnlistedIntegrationStopsStartup() {
        ExampleHost.start();
        for (ContentIntegrationModule module : com.example.mekanismmagic.MekanismMagic.MODULES) {
            assertDoesNotThrow(() -> IntegrationAbiVerifier.requireCompatible(module.modId()));
        }
        IllegalStateException failure = assertThrows(IllegalStateException.class,
                () -> IntegrationAbiVerifier.requireCompatible("not_an_integration"));
        assertTrue(failure.getMessage().contains("Startup stopped"), failure.getMessage());
    }
}
