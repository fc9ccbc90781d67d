// Stand-in for Minecraft's Util: the platform hook that opens folders (here it prints the path).
package net.minecraft;

import java.nio.file.Path;

public class Util {
    public static OS getPlatform() {
        // Always UNKNOWN in this stub; Minecraft detects the running OS.
        return OS.UNKNOWN;
    }

    public enum OS {
        UNKNOWN;

        /** Would open the path in the system's file browser; prints {@code [open] <path>}. */
        public void openPath(Path path) {
            System.out.println("[open] " + path);
        }
    }
}
