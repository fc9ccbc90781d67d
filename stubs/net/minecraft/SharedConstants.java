// Stand-in for Minecraft's SharedConstants: the game version and its single world data version.
package net.minecraft;

public final class SharedConstants {
    private static final Version CURRENT = new Version("26.1", new DataVersion(4671));

    private SharedConstants() {
    }

    public static Version getCurrentVersion() {
        return CURRENT;
    }

    /** The running game's version. */
    public record Version(String name, DataVersion dataVersion) {
    }

    /** A world data version number (what saved files carry as DataVersion). */
    public record DataVersion(int version) {
    }
}
