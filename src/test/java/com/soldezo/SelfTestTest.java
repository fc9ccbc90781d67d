/*
 * Runs the in-game self-test in a separate JVM with the fabric loader and this test's classpath,
 * passing the report directory as a system property. It then checks the exit code, the report
 * text, and that each screenshot the report lists starts with the PNG signature.
 */
package com.soldezo;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SelfTestTest {
    @Test
    void inGameSelfTestSucceeds(@TempDir Path dir) throws Exception {
        Path out = dir.resolve("selftest");
        // All child output, stderr included, goes to log.txt, which becomes the failure message if
        // the exit code is not 0.
        Process process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "--sun-misc-unsafe-memory-access=allow", "-cp", System.getProperty("java.class.path"),
                "-Dclient_builder_tools.selftest=" + out, "net.minecraft.client.main.Main",
                "--loader", "fabric", "--gameDir", dir.resolve("game").toString())
                .redirectErrorStream(true).redirectOutput(dir.resolve("log.txt").toFile()).start();
        // With stdin closed, any read by the child sees end of input instead of waiting.
        process.getOutputStream().close();
        // waitFor returns false once the three minutes pass, which fails the test here.
        assertTrue(process.waitFor(3, TimeUnit.MINUTES), "self-test still running after 3 minutes");
        assertEquals(0, process.exitValue(), Files.readString(dir.resolve("log.txt")));

        List<String> report = Files.readAllLines(out.resolve("report.txt"));
        assertTrue(report.contains("result: SUCCESS"), String.join("\n", report));
        assertFalse(report.stream().anyMatch(line -> line.startsWith("FAIL")), String.join("\n", report));
        // Screenshot lines may be indented; stripping them leaves a file name relative to the
        // report directory.
        List<String> shots = report.stream().filter(line -> line.strip().startsWith("screenshot "))
                .map(line -> line.strip().substring("screenshot ".length())).toList();
        assertTrue(shots.size() >= 8, shots.toString());
        for (String shot : shots) {
            // copyOf pads a file shorter than eight bytes with zeros, so such a file fails the
            // comparison instead of throwing.
            byte[] head = Arrays.copyOf(Files.readAllBytes(out.resolve(shot)), 8);
            // The eight-byte PNG file signature.
            assertArrayEquals(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'}, head, shot);
        }
    }
}
