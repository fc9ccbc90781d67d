// Stand-in for Minecraft's Tag: one binary NBT value with its type id.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public interface Tag {
    byte TAG_BYTE = 1;
    byte TAG_INT = 3;
    byte TAG_STRING = 8;
    byte TAG_LIST = 9;
    byte TAG_COMPOUND = 10;

    /** The NBT type id. */
    byte getId();

    /** Writes the payload (no type id, no name). */
    void write(DataOutput output) throws IOException;
}
