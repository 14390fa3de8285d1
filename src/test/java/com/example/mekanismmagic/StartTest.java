/*
 * Checks that starting the test host produces a constructed mod instance.
 */
package com.example.mekanismmagic;

import static org.junit.jupiter.api.Assertions.assertNotNull;

import host.ExampleHost;

import org.junit.jupiter.api.Test;

class StartTest {

    @Test
    void theHostConstructsTheMod() {
        assertNotNull(ExampleHost.start().mod);
    }
}
