/*
 * Runs the shared ForgeStartTest scenario with the neoforge loader.
 */
package com.soldezo;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class NeoForgeStartTest {
    @Test
    void neoForgeRunsCommandsKeysHudAndOverlay(@TempDir Path dir) throws Exception {
        ForgeStartTest.start("neoforge", dir);
    }
}
