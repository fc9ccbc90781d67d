// Stand-in for Minecraft's WorldDataConfiguration: the data packs and features of a world (only the default here).
package net.minecraft.world.level;

public record WorldDataConfiguration(String dataPacks) {
    public static final WorldDataConfiguration DEFAULT = new WorldDataConfiguration("vanilla");
}
