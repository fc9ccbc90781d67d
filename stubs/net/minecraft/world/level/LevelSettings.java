// Stand-in for Minecraft's LevelSettings: the settings a new world is created with.
package net.minecraft.world.level;

import net.minecraft.world.Difficulty;

public record LevelSettings(String levelName, GameType gameType, DifficultySettings difficultySettings,
        boolean allowCommands, WorldDataConfiguration dataConfiguration) {

    /** The world's difficulty, and whether it is hardcore and locked. */
    public record DifficultySettings(Difficulty difficulty, boolean hardcore, boolean locked) {
    }
}
