package com.soldezo.schematic;

import java.io.IOException;

/** Signals that a schematic is structurally invalid or unsupported, as opposed to an I/O error. */
public final class SchematicFormatException extends IOException {
    /** Hard per-axis ceiling for schematic dimensions. */
    static final int MAX_EDGE = 65_535;

    public SchematicFormatException(String message) {
        super(message);
    }

    /** Validates that {@code width x height x length} is within the edge ceiling and the volume
     *  limit. The product is computed in 64-bits, so callers can pass declared 16-bit dimensions
     *  without risking wrap-around before this check is reached. */
    static void checkSize(long width, long height, long length, long maxBlocks)
        throws SchematicFormatException {
        // Zero or negative sizes are refused first, so the volume below is always positive.
        if (width <= 0 || height <= 0 || length <= 0) {
            throw new SchematicFormatException(
                "Invalid dimensions " + width + "x" + height + "x" + length);
        }
        // Example: 65535 on every axis gives about 2.8e14 blocks, which still fits in a long, so
        // the comparison with maxBlocks sees the true product.
        long volume = width * height * length;
        if (width > MAX_EDGE || height > MAX_EDGE || length > MAX_EDGE || volume > maxBlocks) {
            throw new SchematicFormatException("Schematic volume " + volume + " ("
                + width + "x" + height + "x" + length + ") exceeds the configured limit of "
                + maxBlocks + " blocks");
        }
    }

    /** Refuses imports whose estimated index storage would drive the heap to exhaustion. */
    static void ensureHeapFor(long volume, int paletteSize) throws SchematicFormatException {
        Runtime runtime = Runtime.getRuntime();
        long used = runtime.totalMemory() - runtime.freeMemory();
        // Example: with 4096 MiB max and 1024 MiB in use, 3072 MiB counts as available and any
        // import needing more than 2304 MiB is refused.
        long available = runtime.maxMemory() - used;
        long needed = volume * BlockIndexArray.bytesPerEntry(paletteSize);
        // Leave a quarter of the available heap as headroom.
        if (needed > available * 3 / 4) {
            throw new SchematicFormatException("Not enough memory to load this schematic"
                + " (needs ~" + (needed >> 20) + " MiB, " + (available >> 20) + " MiB available)");
        }
    }
}
