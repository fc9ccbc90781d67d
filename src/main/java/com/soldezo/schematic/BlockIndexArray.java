package com.soldezo.schematic;

/**
 * The per-block palette-index array of an in-memory schematic: one byte per block while the
 * palette fits in 256 entries, two bytes while it fits in 65 536, then four. {@link #get} sits on
 * the placement hot path and never allocates.
 */
public abstract sealed class BlockIndexArray permits BlockIndexArray.ByteBacked, BlockIndexArray.ShortBacked,
        BlockIndexArray.IntBacked {
    /** Number of entries; immutable once constructed. */
    protected final int size;

    protected BlockIndexArray(int size) {
        this.size = size;
    }

    /** Creates the narrowest array that can reference {@code paletteSize} distinct entries. */
    public static BlockIndexArray create(int size, int paletteSize) {
        if (size < 0) {
            throw new IllegalArgumentException("Negative size " + size);
        }
        // A palette of 256 entries uses indexes 0..255, which all fit in an unsigned byte; one
        // more entry needs the short width.
        if (paletteSize <= 256) {
            return new ByteBacked(size);
        } else if (paletteSize <= 65_536) {
            return new ShortBacked(size);
        }
        return new IntBacked(size);
    }

    /** Bytes per entry for the backing width that fits a palette of the given size. */
    public static int bytesPerEntry(int paletteSize) {
        // Uses the same thresholds as create, so the byte count always matches the width create
        // would pick for this palette size.
        return paletteSize <= 256 ? 1 : paletteSize <= 65_536 ? 2 : 4;
    }

    /** Total number of entries. */
    public final int size() {
        return size;
    }

    /** Returns the palette index of entry {@code i}; does not allocate. */
    public abstract int get(int i);

    /** Replaces the palette index of entry {@code i}. */
    public abstract void set(int i, int paletteIndex);

    /** The largest palette this array can reference before it must widen. */
    public abstract int capacity();

    /**
     * Returns an array whose capacity covers a palette of {@code paletteSize}: this array if it
     * already does, otherwise a wider copy with the same contents.
     */
    public BlockIndexArray ensureCapacity(int paletteSize) {
        // Capacity is a palette size, not a largest index: a capacity of 256 covers indexes
        // 0..255.
        if (paletteSize <= capacity()) {
            return this;
        }
        // create picks its width from paletteSize, so the new array is always wider than this one.
        BlockIndexArray wider = create(size, paletteSize);
        // Every value read from the narrower array fits the wider one, so the copy never clips.
        for (int i = 0; i < size; i++) {
            wider.set(i, get(i));
        }
        return wider;
    }

    /** Byte-wide backing array, used while the palette stays within 256 entries. */
    static final class ByteBacked extends BlockIndexArray {
        private final byte[] data;

        ByteBacked(int size) {
            super(size);
            this.data = new byte[size];
        }

        @Override
        public int get(int i) {
            // The mask undoes sign extension. Index 200 is stored as the byte -56 and reads back
            // as 200.
            return data[i] & 0xFF;
        }

        @Override
        public void set(int i, int paletteIndex) {
            // The cast keeps only the low 8 bits, so index 256 would be stored as 0. Widen through
            // ensureCapacity before writing larger indexes.
            data[i] = (byte) paletteIndex;
        }

        @Override
        public int capacity() {
            return 256;
        }
    }

    /** Short-wide backing array, used while the palette stays within 65 536 entries. */
    static final class ShortBacked extends BlockIndexArray {
        private final short[] data;

        ShortBacked(int size) {
            super(size);
            this.data = new short[size];
        }

        @Override
        public int get(int i) {
            // Same masking for shorts: index 40000 is stored as a negative short and reads back as
            // 40000.
            return data[i] & 0xFFFF;
        }

        @Override
        public void set(int i, int paletteIndex) {
            data[i] = (short) paletteIndex;
        }

        @Override
        public int capacity() {
            return 65_536;
        }
    }

    /** Int-wide backing array, the width once the palette outgrows a short. */
    static final class IntBacked extends BlockIndexArray {
        private final int[] data;

        IntBacked(int size) {
            super(size);
            this.data = new int[size];
        }

        @Override
        public int get(int i) {
            return data[i];
        }

        @Override
        public void set(int i, int paletteIndex) {
            data[i] = paletteIndex;
        }

        @Override
        public int capacity() {
            // An int-backed array never needs widening.
            return Integer.MAX_VALUE;
        }
    }
}
