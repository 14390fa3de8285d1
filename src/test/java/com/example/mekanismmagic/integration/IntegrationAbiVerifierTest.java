/*
 * Tests IntegrationAbiVerifier, which checks each integration's required classes, fields and
 * methods against a manifest before startup goes on. The first test uses the shipped manifest
 * through the normal host. The second feeds a hand-written requirement object to
 * inspectRequirements, with the test class loader as the source of class bytes. The third builds
 * MekanismMagic inside a fresh class loader that finds a temporary manifest first, so both the
 * installed mod list and the manifest can differ from the test's own.
 */
package com.example.mekanismmagic.integration;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.mekanismmagic.MekanismMagic;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import host.ExampleHost;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class IntegrationAbiVerifierTest {

    @Test
    void theShippedManifestPassesForEveryLoadedModuleAndAnUnlistedIntegrationStopsStartup() {
        ExampleHost.start();
        // Every module in MekanismMagic.MODULES must pass against the shipped manifest.
        for (ContentIntegrationModule module : MekanismMagic.MODULES) {
            assertDoesNotThrow(() -> IntegrationAbiVerifier.requireCompatible(module.modId()));
        }
        // An id with no manifest entry throws IllegalStateException, and its message must contain
        // "Startup stopped".
        IllegalStateException failure = assertThrows(IllegalStateException.class,
                () -> IntegrationAbiVerifier.requireCompatible("not_an_integration"));
        assertTrue(failure.getMessage().contains("Startup stopped"), failure.getMessage());
    }

    @Test
    void aMissingClassOrMemberIsRefusedByName() {
        // One present and one absent class, no fields, and a missing static method on a present
        // class. Exactly two failures are expected, in order: the class, then the method.
        JsonObject requirements = JsonParser.parseString("""
                {"classes": [{"name": "com/example/mekanismmagic/integration/ModCompatibility"},
                             {"name": "no/such/Clazz"}],
                 "fields": [],
                 "methods": [{"owner": "com/example/mekanismmagic/integration/ModCompatibility", "name": "noSuchMethod",
                              "descriptor": "()V", "caller": "x/Caller", "staticExpected": true}]}
                """).getAsJsonObject();
        // Class bytes are read as resources of the test class loader, using the path the verifier
        // passes.
        List<String> failures = IntegrationAbiVerifier.inspectRequirements(requirements,
                path -> IntegrationAbiVerifierTest.class.getClassLoader().getResourceAsStream(path));
        assertEquals(2, failures.size(), failures.toString());
        assertTrue(failures.get(0).contains("no/such/Clazz"), failures.toString());
        assertTrue(failures.get(1).contains("noSuchMethod"), failures.toString());
    }

    /**
     * The start in a class loader of its own whose manifest lists no classes for Nature's Aura: with
     * no integration mod installed every module is skipped, and once Nature's Aura is installed its
     * module is verified, and refused, before it registers anything.
     */
    @Test
    void theStartVerifiesOnlyModulesWhoseModIsInstalled(@TempDir Path dir) throws Exception {
        // MANIFEST is resolved inside the temp dir and its parent directories are created first,
        // so the isolated loader finds this file at the manifest's usual resource path.
        Path manifest = dir.resolve(IntegrationAbiVerifier.MANIFEST);
        Files.createDirectories(manifest.getParent());
        Files.writeString(manifest, """
                {"schemaVersion": 1, "integrations": {"naturesaura": {"classes": [], "fields": [], "methods": []}}}
                """);
        // Without naturesaura installed its empty entry is never checked, so construction
        // succeeds.
        assertDoesNotThrow(() -> startIsolated(dir, List.of("minecraft", "neoforge", "mekanism")));
        // With naturesaura installed the empty requirement list is refused. The error comes
        // wrapped in InvocationTargetException because the constructor is called reflectively, so
        // the message is read from getCause().
        InvocationTargetException refused = assertThrows(InvocationTargetException.class,
                () -> startIsolated(dir, List.of("minecraft", "neoforge", "mekanism", "naturesaura")));
        assertTrue(refused.getCause().getMessage().contains("Empty compatibility requirements for naturesaura"),
                refused.getCause().getMessage());
    }

    /**
     * Puts the temp dir first on the path, then the test loader's URLs, or the java.class.path
     * entries when that loader is not a URLClassLoader.
     */
    private static void startIsolated(Path resources, List<String> installed) throws Exception {
        List<URL> urls = new ArrayList<>(List.of(resources.toUri().toURL()));
        if (IntegrationAbiVerifierTest.class.getClassLoader() instanceof URLClassLoader testLoader) {
            urls.addAll(List.of(testLoader.getURLs()));
        } else {
            for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
                urls.add(new File(entry).toURI().toURL());
            }
        }
        // The parent is the platform loader, so NeoForge and mod classes load fresh from these
        // URLs instead of being shared with the test; try-with-resources closes the loader.
        try (URLClassLoader loader = new URLClassLoader(urls.toArray(URL[]::new), ClassLoader.getPlatformClassLoader())) {
            Class<?> containerType = loader.loadClass("net.neoforged.fml.ModContainer");
            // Gets the isolated ModList and adds a ModContainer with version "1.21.1" for each
            // installed id.
            Object modList = loader.loadClass("net.neoforged.fml.ModList").getMethod("get").invoke(null);
            for (String id : installed) {
                modList.getClass().getMethod("add", containerType)
                        .invoke(modList, containerType.getConstructor(String.class, String.class).newInstance(id, "1.21.1"));
            }
            // Builds an event bus, then constructs MekanismMagic with it and its own container,
            // which runs the startup verification.
            Object builder = loader.loadClass("net.neoforged.bus.api.BusBuilder").getMethod("builder").invoke(null);
            Object bus = builder.getClass().getMethod("build").invoke(builder);
            Class<?> busType = loader.loadClass("net.neoforged.bus.api.IEventBus");
            loader.loadClass(MekanismMagic.class.getName()).getConstructor(busType, containerType)
                    .newInstance(bus, containerType.getConstructor(String.class, String.class).newInstance(MekanismMagic.MODID, "1.0.0"));
        }
    }
}
