// Stand-in for Minecraft's WorldOptions: seed, structures and bonus chest of a new world.
package net.minecraft.world.level.levelgen;

import java.util.concurrent.ThreadLocalRandom;

public record WorldOptions(long seed, boolean generateStructures, boolean generateBonusChest) {
    /** Options with a random seed, structures on, no bonus chest. */
    public static WorldOptions defaultWithRandomSeed() {
        return new WorldOptions(ThreadLocalRandom.current().nextLong(), true, false);
    }
}
