// Stand-in for Minecraft's BlockAndTintGetter: a block source that block tints are computed against.
package net.minecraft.world.level;

/**
 * Empty here; Minecraft's adds tint and lighting lookups.
 */
public interface BlockAndTintGetter extends BlockGetter {
}
